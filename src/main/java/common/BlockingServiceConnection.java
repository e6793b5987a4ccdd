/*
 * A ServiceConnection that stores the binder it receives and counts down the latch, letting a
 * thread blocked on the latch go on and use that binder.
 */
package common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

/**
 * Keeps the binder of the connected service and releases the thread waiting on the latch.
 */
public final class BlockingServiceConnection implements ServiceConnection {
    public final CountDownLatch latch;
    public final Object caller;
    public final int kind;
    public volatile IBinder binder;

    public BlockingServiceConnection(CountDownLatch latch, Object caller, int kind) {
        this.latch = latch;
        this.caller = caller;
        this.kind = kind;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Stored before the count-down, so the thread released by the latch reads the new binder.
        binder = service;
        latch.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // This only clears the binder; the latch is not reset, so later waits on it return at
        // once.
        binder = null;
    }
}
