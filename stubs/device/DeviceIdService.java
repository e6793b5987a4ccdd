// Stand-in for the device's id service: a Binder that answers transaction 2 with an id for the
// package named in the call, after checking the interface token.
package device;

import android.os.Binder;
import android.os.Parcel;

import java.util.UUID;

public final class DeviceIdService extends Binder {
    public static final String DESCRIPTOR = "com.coolpad.deviceidsupport.IDeviceIdManager";
    private final String deviceSecret = UUID.randomUUID().toString();

    public String idFor(String packageName) {
        return UUID.nameUUIDFromBytes((deviceSecret + packageName).getBytes()).toString();
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 2) {
            return false;
        }
        try {
            data.enforceInterface(DESCRIPTOR);
        } catch (SecurityException e) {
            reply.writeException(e);
            return true;
        }
        String packageName = data.readString();
        reply.writeNoException();
        reply.writeString(idFor(packageName));
        return true;
    }
}
