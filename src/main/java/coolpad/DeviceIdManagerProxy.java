/*
 * An IInterface whose binder is the remote field; asBinder just returns it, and it is null until
 * set.
 */
package coolpad;

import android.os.IBinder;

public final class DeviceIdManagerProxy implements IDeviceIdManager {
    public final int kind;
    public IBinder remote;

    public DeviceIdManagerProxy(int kind) {
        this.kind = kind;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
