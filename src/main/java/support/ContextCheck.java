/*
 * Declares one operation that takes a Context and returns an untyped result.
 */
package support;

import android.content.Context;

public interface ContextCheck {
    Object check(Context context);
}
