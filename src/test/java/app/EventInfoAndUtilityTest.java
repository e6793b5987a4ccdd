/*
 * Robolectric tests that build DeviceInfoHolder and RuntimeManager through several constructors
 * and call the method that goes with each one. They cover a db_exception event JSON, expiring
 * cache entries in SharedPreferences, EnumMap construction for Gson types, config and session
 * summaries, printing and putting values, zipping one JSON log, orientation tracking and finding
 * the Flutter library. setUp runs before each test and gives it the Robolectric application and an
 * emptied preferences file, so cache and config entries written by one test never reach the next.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.*;

import app.device.DeviceInfoHolder;
import app.runtime.RuntimeManager;

import applog.*;

import com.apm.insight.g_2;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;

import common.LogSource;

import java.io.*;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import logzip.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import orientation.*;

/**
 * The Robolectric runner supplies the Android framework in the JVM, including SharedPreferences,
 * SensorManager shadows and ShadowLog, which the tests read back.
 */
@RunWith(RobolectricTestRunner.class)
public class EventInfoAndUtilityTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        g_2.a = app;
        prefs = app.getSharedPreferences("event_info_test", Context.MODE_PRIVATE);
        // commit() rather than apply() so the clear is written synchronously before any test body
        // reads the file.
        prefs.edit().clear().commit();
    }

    @Test
    public void dbExceptionEventHoldsEveryDimensionKey() throws Exception {
        // The exception message "disk full" is expected to become err_underlying_code.
        JSONObject json = new DeviceInfoHolder(new IllegalStateException("disk full")).buildEventJson();
        assertEquals("disk full", json.getString("err_underlying_code"));
        // Only the start is fixed to Throwable.toString(), so err_message may carry more text
        // after it.
        assertTrue(json.getString("err_message").startsWith("java.lang.IllegalStateException: disk full"));
        assertEquals("db_exception", json.getString("metrics_name"));
        assertEquals("data_statistics", json.getString("metrics_category"));
        assertEquals(7, json.getInt("event_type"));
        assertEquals(0, json.getJSONArray("extra_keys").length());
        JSONArray keys = json.getJSONArray("dimension_keys");
        // The order is fixed: category, then name, then the underlying code.
        assertEquals("[\"metrics_category\",\"metrics_name\",\"err_underlying_code\"]", keys.toString());
        // Each listed dimension must also be present as a key of the event.
        for (int i = 0; i < keys.length(); i++) assertTrue(json.has(keys.getString(i)));
    }

    @Test
    public void dbExceptionWithoutMessageIsUnknownWithDefaultKeys() throws Exception {
        // Without a message the code falls back to "unknown", and err_underlying_code is then left
        // out of dimension_keys, leaving two keys.
        JSONObject json = new DeviceInfoHolder(new IllegalStateException()).buildEventJson();
        assertEquals("unknown", json.getString("err_underlying_code"));
        assertEquals("[\"metrics_category\",\"metrics_name\"]", json.getJSONArray("dimension_keys").toString());
    }

    @Test
    public void readCachedReturnsLiveData() {
        // An expire_ts of -1 is expected to mean no expiry; "later" runs out one minute from now,
        // so both entries should still be returned.
        prefs.edit().putString("never", "{\"expire_ts\":-1,\"data\":\"a\"}")
                .putString("later", "{\"expire_ts\":" + (System.currentTimeMillis() + 60000) + ",\"data\":\"b\"}").commit();
        DeviceInfoHolder holder = new DeviceInfoHolder(prefs, 2);
        assertEquals("a", holder.readCached("never"));
        assertEquals("b", holder.readCached("later"));
    }

    @Test
    public void readCachedDropsExpiredAndIgnoresNonJson() {
        // The entries cover an expiry of 0, no expire_ts at all, an expiry 1000 ms after the
        // epoch, and text that is not JSON.
        prefs.edit().putString("zero", "{\"expire_ts\":0,\"data\":\"a\"}").putString("missing", "{\"data\":\"b\"}")
                .putString("past", "{\"expire_ts\":1000,\"data\":\"c\"}").putString("text", "not json").commit();
        DeviceInfoHolder holder = new DeviceInfoHolder(prefs, 2);
        for (String section : new String[] {"zero", "missing", "past"}) {
            assertNull(holder.readCached(section));
            // An expired or expiry-less entry is not only refused but removed from the
            // preferences.
            assertFalse(prefs.contains(section));
        }
        // Unparsable text gives null. The test does not check whether that entry stays in the
        // file.
        assertNull(holder.readCached("text"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void constructGivesEnumMapOfTheKeyType() {
        // The anonymous TypeToken subclass captures the full ParameterizedType EnumMap<TimeUnit,
        // String>, including the key argument.
        Type type = new TypeToken<EnumMap<TimeUnit, String>>() {}.getType();
        Map map = (Map) new DeviceInfoHolder(type, 2).construct();
        assertTrue(map instanceof EnumMap && map.isEmpty());
        map.put(TimeUnit.SECONDS, "s");
        // EnumMap type-checks its keys, so this ClassCastException shows that the map was created
        // for TimeUnit, taken from the type argument.
        assertThrows(ClassCastException.class, () -> map.put(Thread.State.NEW, "n"));
    }

    @Test
    public void constructRejectsOtherShapes() {
        // AbstractMap<K, V> is parameterized, but its key argument is the type variable K rather
        // than an enum class, so no EnumMap can be made from it.
        Type typeVariable = EnumMap.class.getGenericSuperclass();
        // A plain class that is not a map is refused the same way, with JsonIOException.
        assertThrows(JsonIOException.class, () -> new DeviceInfoHolder(String.class, 2).construct());
        assertThrows(JsonIOException.class, () -> new DeviceInfoHolder(typeVariable, 2).construct());
    }

    @Test
    public void configInfoReportsSettings() throws Exception {
        prefs.edit().putLong("session_interval", 30000).putBoolean("bav_log_collect", true)
                .putString("real_time_events", "[\"launch\"]").putInt("batch_event_size", 20)
                .putString("sensitive_fields", "[\"imei\"]").commit();
        JSONArray blocked = new JSONArray().put("spam");
        // The blocked-event array is passed in directly rather than through the preferences.
        JSONObject info = new DeviceInfoHolder(new AppConfigState(prefs, new InitConfig("1128"), blocked), 3).collectInfo();
        assertEquals("1128", info.getString("appId"));
        JSONObject config = info.getJSONObject("config");
        // The session interval is shown in milliseconds with an "ms" suffix: 30000 becomes
        // "30000ms".
        assertEquals("30000ms", config.getString("后台会话时长"));
        // This entry stays at the "--" placeholder even though every preference above is set.
        assertEquals("--", config.getString("事件上报周期"));
        assertTrue(config.getBoolean("全埋点开关"));
        // The batch size gets a "条" suffix: 20 becomes "20条".
        assertEquals("20条", config.getString("事件累计上报数量"));
        assertEquals("[\"imei\"]", config.getString("禁止采集的敏感字段"));
        assertEquals(blocked, config.get("服务端黑名单事件"));
        prefs.edit().clear().commit();
        config = new DeviceInfoHolder(new AppConfigState(prefs, new InitConfig("1128"), blocked), 3).collectInfo().getJSONObject("config");
        // Once the preferences are cleared, the placeholder still gets the suffix, giving "--条".
        assertEquals("--条", config.getString("事件累计上报数量"));
        assertEquals("--", config.getString("禁止采集的敏感字段"));
    }

    @Test
    public void sessionInfoReportsIds() throws Exception {
        JSONObject header = new JSONObject().put("device_id", "d1").put("bd_did", "b1").put("install_id", "i1");
        JSONObject info = new DeviceInfoHolder(new SessionInfoSource(new InitConfig("1128"), header, "s1", "u1", "custom"), 0).collectInfo();
        // Comparing the whole string fixes both the key renaming (device_id to did, bd_did to
        // bdDid, install_id to installId) and the key order.
        assertEquals("{\"appId\":\"1128\",\"did\":\"d1\",\"bdDid\":\"b1\",\"ssid\":\"s1\",\"installId\":\"i1\",\"uuid\":\"u1\",\"uuidType\":\"custom\"}", info.toString());
    }

    @Test
    public void writersPrintAndPut() throws Exception {
        StringWriter out = new StringWriter();
        // Autoflush is on, so println reaches the StringWriter at once, and println appends the
        // platform line separator.
        new DeviceInfoHolder(new PrintWriter(out, true), 4).printObject(42L);
        assertEquals("42" + System.lineSeparator(), out.toString());
        DeviceInfoHolder holder = new DeviceInfoHolder(11);
        holder.put("count", 3);
        // JSONObject refuses NaN. put must swallow that, because the test still passes, and it
        // leaves the "bad" key out.
        holder.put("bad", Double.NaN);
        assertEquals("{\"count\":3}", holder.value.toString());
    }

    @Test
    public void logZipHoldsTheJson() throws Exception {
        File dir = new File(app.getCacheDir(), "zips");
        JSONObject json = new JSONObject().put("event", "crash").put("n", 1);
        // The zip path is built from the cache directory, a fixed "logZip" folder and the settings
        // and target names: "logs" and "main" give logZip/logs_main.zip.
        new RuntimeManager(new LogSettings("logs"), new LogSource(app), dir, new LogTarget("main")).handle(json);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(dir, "logZip/logs_main.zip")))) {
            assertNotNull(in.getNextEntry());
            assertEquals(json.toString(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The archive holds exactly one entry, which is the JSON text in UTF-8.
            assertNull(in.getNextEntry());
        }
    }

    @Test
    public void orientationTrackerReportsChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer the watcher would have no sensor to register, and the listener
        // count below would be 0.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        List<Orientation> seen = new ArrayList<>();
        RuntimeManager manager = new RuntimeManager(activity, seen::add);
        manager.start();
        OrientationWatcher watcher = (OrientationWatcher) manager.tertiary;
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // 0 degrees reports PORTRAIT. 10 degrees reports nothing new, because it maps to the same
        // orientation. 90 degrees reports LANDSCAPE_RIGHT.
        watcher.onOrientationChanged(0);
        watcher.onOrientationChanged(10);
        watcher.onOrientationChanged(90);
        assertEquals(List.of(Orientation.PORTRAIT, Orientation.LANDSCAPE_RIGHT), seen);
        // quaternary keeps the last orientation reported.
        assertEquals(Orientation.LANDSCAPE_RIGHT, manager.quaternary);
        // A second start while running reports the current orientation again, so it becomes the
        // third item.
        manager.start();
        assertEquals(Orientation.LANDSCAPE_RIGHT, seen.get(2));
        // stop drops the watcher and unregisters its sensor listener.
        manager.stop();
        assertNull(manager.tertiary);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        manager.start();
        // A restart after stop creates a fresh watcher instead of reusing the old one.
        assertNotSame(watcher, manager.tertiary);
    }

    @Test
    public void loaderFindsLibraryAndLogsToNative() {
        RuntimeManager loader = new RuntimeManager(12);
        // System.mapLibraryName gives the platform file name, such as libflutter.so on Linux,
        // inside the app's "lib" directory.
        assertEquals(new File(app.getDir("lib", 0), System.mapLibraryName("flutter")), loader.getFlutterLibraryFile(app));
        Locale saved = Locale.getDefault();
        // Under a German default locale, %.2f would print 1,50. The expected "took 1.50 ms" shows
        // logToNative formats without the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Before quaternary is set, nothing is written to the FlutterJNI tag.
            loader.logToNative("skipped %d", 1);
            assertTrue(ShadowLog.getLogsForTag("FlutterJNI").isEmpty());
            loader.quaternary = new com.sigmob.sdk.f();
            loader.logToNative("took %.2f ms", 1.5);
        } finally {
            // The saved locale is restored in finally so later tests format with the usual
            // default.
            Locale.setDefault(saved);
        }
        assertEquals("took 1.50 ms", ShadowLog.getLogsForTag("FlutterJNI").get(0).msg);
    }
}
