/*
 * Runs the library as a caller would under Robolectric and prints each result instead of asserting
 * it. It supplies common parameters and a device id through AppConfig, starts DeviceInfoHolder and
 * builds a db_exception event. It then fills a Java crash report from the battery monitor,
 * assembles a Java crash payload, and saves then reloads a runtime context. initBatteryMonitor
 * runs before RuntimeManager.batteryInstance is read.
 */
package example;

import android.app.Application;

import app.device.DeviceInfoHolder;
import app.runtime.RuntimeManager;

import com.apm.insight.CrashType;
import com.apm.insight.g_2;

import java.util.HashMap;
import java.util.Map;

import monitor.AppConfig;
import monitor.ReportType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import payload.Payload;

/**
 * The library as a caller runs it: not a test, it prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        g_2.a = app;
        Map params = new HashMap();
        params.put("version_name", "1.2.0");
        params.put("version_code", "120");
        // Both values are given as lambdas, so the library reads the parameters and the device id
        // whenever it asks for them.
        AppConfig.common = () -> params;
        AppConfig.deviceIds = () -> "device-42";

        DeviceInfoHolder.getInstance(app);
        DeviceInfoHolder.checkNativeCrashState();
        DeviceInfoHolder.updateCrashCounter();
        DeviceInfoHolder event = new DeviceInfoHolder(new IllegalStateException("disk full"));
        org.json.JSONObject eventJson = event.buildEventJson();
        // err_message carries the exception's string form, and removing it keeps the printed event
        // short.
        eventJson.remove("err_message");
        System.out.println("event: " + eventJson);

        RuntimeManager.initBatteryMonitor(app);
        // The int constructor gives a holder whose JSON value the report fills and which is
        // printed below.
        DeviceInfoHolder report = new DeviceInfoHolder(11);
        RuntimeManager.batteryInstance.fillCrashReport(ReportType.JAVA, report);
        System.out.println("crash report: " + report.value);

        Payload payload = new Payload();
        payload.put("message", "boom");
        System.out.println("assembled: " + RuntimeManager.getNpthInstance().processCrash(CrashType.JAVA, payload).json);

        RuntimeManager contexts = RuntimeManager.getFileInstance();
        Map context = new HashMap();
        context.put("aid", "0");
        // The context map is saved along with a JSON array holding "all".
        contexts.saveRuntimeContext(context, new org.json.JSONArray().put("all"));
        // Loading passes the current time in milliseconds.
        System.out.println("runtime context: " + contexts.loadContextJson(System.currentTimeMillis()));
    }
}
