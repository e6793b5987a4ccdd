/*
 * Robolectric tests for reading an open-id value through a content provider, for fetching a device
 * id from a bound service, and for the ContextWorker thread that drains a queue. setUp maps one
 * component to an in-process DeviceIdService so bindService reaches it. Fetches run on a separate
 * thread while the test idles the main looper, so that callbacks posted to the main looper can
 * run.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import app.device.DeviceInfoHolder;
import app.runtime.ContextWorker;
import app.runtime.RuntimeManager;
import applog.OaidResult;
import device.DeviceIdService;
import device.OpenIdProvider;
import deviceid.CoolpadIdProvider;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdAndServiceTest {
    /**
     * Content-provider authority that the holder's checks and queries look up.
     */
    private static final String AUTHORITY = "com.meizu.flyme.openidsdk";
    private Application app;
    /**
     * Component targeted by the tests' intents; setUp maps it to service.
     */
    private final ComponentName component = new ComponentName("com.coolpad.deviceidsupport", "DeviceIdService");
    private final DeviceIdService service = new DeviceIdService();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        com.apm.insight.g_2.a = app;
        shadowOf(app).setComponentNameAndServiceForBindService(component, service);
    }

    /**
     * Runs fetchFromService on its own thread, since on the main thread it gives null. Idles the
     * main looper every 5 ms until the task finishes or 5 s pass. task.get then waits at most one
     * more second and throws TimeoutException if the fetch is still pending.
     */
    private Object fetchOffMain(RuntimeManager manager) throws Exception {
        FutureTask<Object> task = new FutureTask<>(manager::fetchFromService);
        new Thread(task).start();
        long end = System.currentTimeMillis() + 5000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void providerChecksAnswerWhetherTheProviderIsThere() {
        DeviceInfoHolder holder = new DeviceInfoHolder(3);
        // Without a provider at the authority both checks are false, and after one is set up both
        // are true. A null context gives false instead of an exception.
        assertFalse(holder.isSupported(app));
        assertFalse(holder.isAvailable(app));
        Robolectric.setupContentProvider(OpenIdProvider.class, AUTHORITY);
        assertTrue(holder.isSupported(app));
        assertTrue(holder.isAvailable(app));
        assertFalse(holder.isSupported(null));
        assertFalse(holder.isAvailable(null));
    }

    @Test
    public void oaidIsReadFromTheProvider() {
        OpenIdProvider provider = Robolectric.setupContentProvider(OpenIdProvider.class, AUTHORITY);
        // The id is set on the provider instance after setup and before the holder queries it.
        provider.oaid = "oaid-123";
        DeviceInfoHolder holder = new DeviceInfoHolder(3);
        OaidResult queried = holder.queryOaid(app);
        OaidResult loaded = holder.loadOaid(app);
        // Both calls return the same id but different variant numbers: 2 for queryOaid and 1 for
        // loadOaid.
        assertEquals(2, queried.variant);
        assertEquals("oaid-123", queried.id);
        assertEquals(1, loaded.variant);
        assertEquals("oaid-123", loaded.id);
    }

    @Test
    public void oaidErrorPaths() {
        DeviceInfoHolder holder = new DeviceInfoHolder(3);
        // no provider: no cursor
        assertNull(holder.queryOaid(app));
        assertNull(holder.loadOaid(app));

        // A one-element array lets the anonymous provider read a flag that the test flips later.
        final boolean[] failing = {false};
        ShadowContentResolver.registerProviderInternal(AUTHORITY, new OpenIdProvider() {
            @Override
            public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
                if (failing[0]) {
                    throw new IllegalStateException("provider failed");
                }
                // The returned cursor's only column is named "other".
                MatrixCursor cursor = new MatrixCursor(new String[]{"other"});
                cursor.addRow(new Object[]{"x"});
                return cursor;
            }
        });
        // With that cursor, each call returns a result whose id is null, not a null result.
        assertNull(holder.queryOaid(app).id);
        assertNull(holder.loadOaid(app).id);

        failing[0] = true;
        // Once query throws, both calls return null, and a LogManager entry mentioning "getOaid
        // failed" with the throwable is expected.
        assertNull(holder.queryOaid(app));
        assertNull(holder.loadOaid(app));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogManager")) {
            logged |= item.msg.contains("getOaid failed") && item.throwable != null;
        }
        assertTrue(logged);
    }

    @Test
    public void boundServiceGivesTheIdForThePackage() throws Exception {
        // The holder wraps an id provider built over the app. The fetch binds the component,
        // returns the id the fake service gives for this package, and unbinds once.
        DeviceInfoHolder holder = new DeviceInfoHolder(new CoolpadIdProvider(app), 0);
        RuntimeManager manager = new RuntimeManager(app, new Intent().setComponent(component), holder);
        assertEquals(service.idFor(app.getPackageName()), fetchOffMain(manager));
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void serviceCallReturnsTheCallResultAndUnbinds() throws Exception {
        // The call lambda returns the binder itself, so the result must be the service object.
        RuntimeManager manager = new RuntimeManager(app, new Intent().setComponent(component), binder -> binder);
        assertSame(service, fetchOffMain(manager));
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        RuntimeManager failing = new RuntimeManager(app, new Intent().setComponent(component), binder -> {
            throw new RemoteException("call failed");
        });
        // A call that throws RemoteException yields null, and the connection is still unbound,
        // bringing the count to 2.
        assertNull(fetchOffMain(failing));
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void onTheMainThreadBothFetchesGiveNull() {
        Intent intent = new Intent().setComponent(component);
        DeviceInfoHolder holder = new DeviceInfoHolder(new CoolpadIdProvider(app), 0);
        // On the main thread the fetch gives null and logs an info message under Logger instead of
        // binding.
        assertNull(new RuntimeManager(app, intent, holder).fetchFromService());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Logger")) {
            logged |= item.type == Log.INFO && item.msg.contains("can't run in ui thread");
        }
        assertTrue(logged);
        assertNull(new RuntimeManager(app, intent, binder -> binder).fetchFromService());
        // Neither main-thread call binds, so no connection is recorded.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void contextWorkerRunsQueuedWorkInOrderUntilStopped() throws Exception {
        // A new manager is expected to start a ContextWorker in secondary that holds the
        // application context, with a LinkedList queue in quaternary and an AtomicBoolean flag in
        // tertiary.
        RuntimeManager manager = new RuntimeManager(app);
        ContextWorker worker = (ContextWorker) manager.secondary;
        assertSame(app.getApplicationContext(), worker.context);
        LinkedList queue = (LinkedList) manager.quaternary;
        List<String> ran = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(3);
        for (String name : new String[]{"a", "b", "c"}) {
            // Adds hold the queue's monitor because the worker thread reads the same list
            // concurrently.
            synchronized (queue) {
                queue.add((Runnable) () -> {
                    // Each entry records its name and whether it ran on the worker thread, so the
                    // expected list checks both the order a, b, c and the thread.
                    ran.add(name + (Thread.currentThread() == worker));
                    done.countDown();
                });
            }
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("atrue", "btrue", "ctrue"), ran);

        ((AtomicBoolean) manager.tertiary).set(true);
        // Setting the flag must make the worker end. join waits up to 5 s before the liveness
        // check.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }
}
