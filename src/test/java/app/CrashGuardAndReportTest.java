/*
 * Robolectric tests for the native-crash count kept in a flag file through DeviceInfoHolder, and
 * for crash reports filled by the battery-monitor RuntimeManager. setUp installs the application,
 * resets the cached holder and battery manager, and supplies fixed common parameters and a fixed
 * device id through AppConfig. The report tests then expect to find those values copied into
 * report fields and into the header.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import app.device.DeviceInfoHolder;
import app.device.NativeCrashState;
import app.runtime.RuntimeManager;

import com.apm.insight.g_2;
import com.apm.insight.nativecrash.NativeImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import monitor.AppConfig;
import monitor.ReportType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashGuardAndReportTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        g_2.a = app;
        g_2.q = false;
        DeviceInfoHolder.instance = null;
        RuntimeManager.batteryInstance = null;
        Map params = new HashMap();
        params.put("app_version", "5.0");
        params.put("version_name", "1.2.0");
        params.put("version_code", "123");
        params.put("update_version_code", "1.2");
        params.put("aid", "1128");
        // Common parameters and device id come from lambdas over fixed values, so each report
        // field checked below has a known source.
        AppConfig.common = () -> params;
        AppConfig.deviceIds = () -> "device-42";
    }

    /**
     * Takes the flag file path from the holder singleton's NativeCrashState, then deletes any
     * leftover file so each test decides whether it exists.
     */
    private File flagFile() {
        File file = ((NativeCrashState) DeviceInfoHolder.getInstance(app).value).getFlagFile();
        file.delete();
        return file;
    }

    /**
     * Creates parent folders, then writes the text as UTF-8, replacing earlier content.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void nativeCrashGuardCountsAndSwitchesCapture() throws Exception {
        File file = flagFile();
        // The flag file must live inside the app's internal files folder.
        assertTrue(file.getPath().startsWith(app.getFilesDir().getPath()));
        NativeCrashState state = (NativeCrashState) DeviceInfoHolder.instance.value;

        write(file, "1");
        NativeImpl.f(false);
        // With a stored count of 1, the check loads crashCount 1 and NativeImpl.c_3 is expected
        // true.
        DeviceInfoHolder.checkNativeCrashState();
        assertTrue(NativeImpl.c_3);
        assertEquals(1, state.crashCount);

        // updateCrashCounter adds one and writes it back, so 1 becomes "2", then records the
        // update with the current uptime.
        DeviceInfoHolder.updateCrashCounter();
        assertEquals("2", read(file));
        assertTrue(state.updated);
        assertEquals(SystemClock.uptimeMillis(), state.lastUpdateTime);

        // Rechecking with a count of 2 gives c_3 false, the opposite of the count-1 case.
        DeviceInfoHolder.checkNativeCrashState();
        assertFalse(NativeImpl.c_3);
        assertEquals(2, state.crashCount);

        // capture off: the counter is not written, the stamp still is
        state.updated = false;
        // The stamp is zeroed so the next assertions show it is written again even though the
        // counter is not.
        state.lastUpdateTime = 0;
        DeviceInfoHolder.updateCrashCounter();
        assertEquals("2", read(file));
        assertTrue(state.updated);
        assertEquals(SystemClock.uptimeMillis(), state.lastUpdateTime);
    }

    @Test
    public void missingFlagFileKeepsCaptureOn() {
        // After flagFile the file is absent. The check must keep c_3 true and must not create the
        // file.
        File file = flagFile();
        NativeImpl.f(false);
        DeviceInfoHolder.checkNativeCrashState();
        assertTrue(NativeImpl.c_3);
        assertFalse(file.exists());
    }

    @Test
    public void unparsableFlagFileIsDeleted() throws Exception {
        File file = flagFile();
        // Text that does not parse as a number makes the check delete the file.
        write(file, "not a number");
        DeviceInfoHolder.checkNativeCrashState();
        assertFalse(file.exists());
    }

    @Test
    public void batteryBroadcastAndJavaReport() throws Exception {
        // initBatteryMonitor fills batteryInstance, whose kind is expected to equal 11, the value
        // every DeviceInfoHolder here is built with.
        RuntimeManager.initBatteryMonitor(app);
        RuntimeManager manager = RuntimeManager.batteryInstance;
        assertEquals(11, manager.kind);

        // Before any battery broadcast, the report's battery_level is -1.
        JSONObject before = (JSONObject) manager.fillCrashReport(ReportType.JAVA, new DeviceInfoHolder(11)).value;
        assertEquals(-1, before.getInt("battery_level"));

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 250));
        // Idling the main looper delivers the broadcast so the battery values are updated before
        // the next fill.
        shadowOf(Looper.getMainLooper()).idle();

        // The JSON assembler cached for JAVA must be the same object after the second fill, so it
        // is built once per report type.
        Object assembler = ((HashMap) manager.secondary).get(ReportType.JAVA);
        JSONObject report = (JSONObject) manager.fillCrashReport(ReportType.JAVA, new DeviceInfoHolder(11)).value;
        assertSame(assembler, ((HashMap) manager.secondary).get(ReportType.JAVA));
        assertEquals(42, report.getInt("battery_level"));
        assertEquals(100, report.getInt("battery_scale"));
        assertEquals(250, report.getInt("battery_temperature"));
        // JAVA reports add app_count, magic_tag, event_type and aid. Common params are renamed:
        // app_version becomes crash_version, version_name becomes app_version, version_code
        // becomes the int 123, and update_version_code becomes crash_update_version_code. No
        // process_name is added.
        assertEquals(1, report.get("app_count"));
        assertEquals("ss_app_log", report.get("magic_tag"));
        assertEquals("5.0", report.get("crash_version"));
        assertEquals("1.2.0", report.get("app_version"));
        assertEquals(123, report.get("crash_version_code"));
        assertEquals("1.2", report.get("crash_update_version_code"));
        assertFalse(report.has("process_name"));
        assertEquals("java_crash", report.get("event_type"));
        assertEquals("1128", report.get("aid"));

        // The header carries the AppConfig device id plus version_name, aid, os_api and the build
        // model.
        JSONObject header = report.getJSONObject("header");
        assertEquals("device-42", header.get("device_id"));
        assertEquals("1.2.0", header.get("version_name"));
        assertEquals("1128", header.get("aid"));
        assertEquals(Build.VERSION.SDK_INT, header.get("os_api"));
        assertEquals(Build.MODEL, header.get("device_model"));
    }

    @Test
    public void anrAddsProcessNameAndCustomJavaNoExtras() throws Exception {
        RuntimeManager.initBatteryMonitor(app);
        RuntimeManager manager = RuntimeManager.batteryInstance;

        // ANR reports add process_name, here the package name, and event_type "anr", but no
        // app_count.
        JSONObject anr = (JSONObject) manager.fillCrashReport(ReportType.ANR, new DeviceInfoHolder(11)).value;
        assertEquals(app.getPackageName(), anr.get("process_name"));
        assertEquals("anr", anr.get("event_type"));
        assertEquals("device-42", anr.getJSONObject("header").get("device_id"));
        assertFalse(anr.has("app_count"));

        // CUSTOM_JAVA gets the header but none of event_type, aid or process_name.
        JSONObject custom = (JSONObject) manager.fillCrashReport(ReportType.CUSTOM_JAVA, new DeviceInfoHolder(11)).value;
        assertEquals("device-42", custom.getJSONObject("header").get("device_id"));
        assertFalse(custom.has("event_type"));
        assertFalse(custom.has("aid"));
        assertFalse(custom.has("process_name"));
        // Only ANR and CUSTOM_JAVA were filled on this fresh manager, so two assemblers are
        // cached.
        assertEquals(2, ((HashMap) manager.secondary).size());
    }
}
