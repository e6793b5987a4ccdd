/*
 * A marker interface over IInterface that adds no methods; implementers supply only asBinder.
 */
package coolpad;

import android.os.IInterface;

public interface IDeviceIdManager extends IInterface {
}
