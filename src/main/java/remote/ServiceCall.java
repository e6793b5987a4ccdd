/*
 * One call made on a service's binder; it may return any object or throw any exception.
 */
package remote;

import android.os.IBinder;

public interface ServiceCall {
    Object call(IBinder binder) throws Exception;
}
