/*
 * Tests the main-Looper message monitor started through DeviceInfoHolder.getInstance, which
 * installs its own Printer as the main Looper's message logger. The tests feed that Printer the
 * ">>>>> Dispatching" and "<<<<< Finished" line pairs the Looper writes around each message,
 * sleeping in between to set each message's duration. reset clears each static field the tests
 * touch before every test, so the monitor starts uninstalled with no listeners and no logging
 * Printer.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import app.device.DeviceInfoHolder;
import app.device.LooperDispatcher;

import com.apm.insight.g_2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import looper.LooperHook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LooperMonitorTest {

    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        g_2.a = app;
        g_2.q = true;
        DeviceInfoHolder.instance = null;
        DeviceInfoHolder.monitorConfig = null;
        LooperHook.installed = false;
        LooperHook.printer = null;
        LooperDispatcher.initialized = false;
        LooperDispatcher.dispatchPrinter = null;
        LooperDispatcher.listeners.clear();
        // Removing any earlier Printer keeps one test's logger from being wrapped by the next
        // test's install.
        Looper.getMainLooper().setMessageLogging(null);
    }

    /** Plays the two lines the main Looper prints around one message that takes ms. */
    private static void dispatch(Printer looperPrinter, String handler, long ms) {
        looperPrinter.println(">>>>> Dispatching to Handler (android.os.Handler) {" + handler + "} null: 0");
        // Under Robolectric, SystemClock.sleep advances the uptime clock by exactly ms, which is
        // what lets the tests assert exact elapsed values.
        SystemClock.sleep(ms);
        looperPrinter.println("<<<<< Finished to Handler (android.os.Handler) {" + handler + "} null");
    }

    private static Printer mainLooperPrinter() throws Exception {
        // Looper has no getter for its logging Printer, so the private mLogging field is read by
        // reflection.
        Field logging = Looper.class.getDeclaredField("mLogging");
        logging.setAccessible(true);
        return (Printer) logging.get(Looper.getMainLooper());
    }

    @Test
    public void slowMessagesBecomeRecordsAndTheMessageInFlightIsDescribed() throws Exception {
        // Before getInstance, both queries give null.
        assertNull(DeviceInfoHolder.getRecordsJson());
        assertNull(DeviceInfoHolder.buildMonitorInfo(SystemClock.uptimeMillis()));

        DeviceInfoHolder.getInstance(app);
        Printer printer = mainLooperPrinter();
        assertSame(LooperHook.printer, printer);

        // 101 messages of 301 ms are each slow enough to record. Only the latest 100 are kept, so
        // slow0 is dropped and the first record is slow1.
        for (int i = 0; i <= 100; i++) {
            dispatch(printer, "slow" + i, 301);
        }
        // A 299 ms message stays below the threshold and adds no record.
        dispatch(printer, "fast", 299);

        JSONArray records = DeviceInfoHolder.getRecordsJson();
        assertEquals(100, records.length());
        JSONObject first = records.getJSONObject(0);
        assertEquals(1, first.getInt("id"));
        assertEquals(">>>>> Dispatching to Handler (android.os.Handler) {slow1} null: 0", first.getString("tag"));
        assertEquals(301, first.getLong("elapsed"));
        // slow1 has stage 2 and busy below has stage 103 (101 slow, one fast, then busy), so stage
        // counts messages started from 1.
        assertEquals(2, first.getInt("stage"));
        assertTrue(first.getLong("cpu_time") >= 0);
        JSONObject last = records.getJSONObject(99);
        assertEquals(100, last.getInt("id"));
        assertTrue(last.getString("tag").contains("{slow100}"));

        printer.println(">>>>> Dispatching to Handler (android.os.Handler) {busy} null: 0");
        SystemClock.sleep(120);
        // With a message still in flight, buildMonitorInfo describes it, timing it up to the
        // uptime passed in: 120 ms here.
        JSONObject info = DeviceInfoHolder.buildMonitorInfo(SystemClock.uptimeMillis());
        assertEquals(">>>>> Dispatching to Handler (android.os.Handler) {busy} null: 0", info.getString("tag"));
        assertEquals(120, info.getLong("elapsed"));
        assertEquals(103, info.getInt("stage"));
        assertTrue(info.getLong("cpu_time") >= 0);
    }

    @Test
    public void earlierPrinterStillGetsEveryLine() throws Exception {
        List<String> seen = new ArrayList<>();
        // This Printer is installed before the monitor, so the monitor has to pass lines on to it.
        Looper.getMainLooper().setMessageLogging(seen::add);

        DeviceInfoHolder.getInstance(app);
        dispatch(mainLooperPrinter(), "slow", 500);

        // The earlier Printer got both lines, and the 500 ms message was still recorded.
        assertEquals(2, seen.size());
        assertTrue(seen.get(0).startsWith(">>>>> Dispatching to Handler"));
        assertTrue(seen.get(1).startsWith("<<<<< Finished to Handler"));
        assertEquals(1, DeviceInfoHolder.getRecordsJson().length());
    }
}
