package applog;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Reads an id from a bound service: asInterface wraps the binder, fetchId asks it.
 */
public interface ProviderBinding {
    Object asInterface(IBinder binder);

    Object fetchId(Object service) throws RemoteException;

    /**
     * A RemoteException from fetchId reaches the caller unchanged.
     */
    default Object fetchResult(IBinder binder) throws RemoteException {
        return fetchId(asInterface(binder));
    }
}
