/*
 * Robolectric tests for RuntimeManager in three roles. The first is the crash bus, which routes
 * payloads to per-type assemblers and packages them. The second is the file store, which writes,
 * extends, prunes and loads runtime-context file pairs. The third is the per-crash-type user-data
 * lists. setUp resets cached singletons, empties the context folder and clears logs so that no
 * test sees another's state. Failures are checked through the log records kept by ShadowLog.
 */
package app;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Build;

import app.runtime.RuntimeManager;

import assembly.AssemblyState;
import assembly.BlockAssembler;
import assembly.CrashEnvironment;
import assembly.DefaultAssembler;
import assembly.EnsureAssembler;

import com.apm.insight.AttachUserData;
import com.apm.insight.CrashType;
import com.apm.insight.g_2;

import java.io.File;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import files.ContextFile;
import files.FileUtils;

import payload.Payload;

@RunWith(RobolectricTestRunner.class)
public class CrashAssemblyAndContextTest {
    /**
     * Seven days in milliseconds (7 × 24 × 3600 × 1000), used to plant a file whose modification
     * time is just over a week old and one named two weeks ahead.
     */
    private static final long WEEK = 604800000L;
    private Application app;
    private File dir;

    /**
     * Clears both cached RuntimeManager instances so each test builds fresh ones bound to this
     * test's application.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        g_2.a = app;
        RuntimeManager.fileInstance = null;
        RuntimeManager.npthInstance = null;
        // Only files directly inside this folder are deleted. listFiles returns null when the
        // folder does not exist yet, which the loop condition covers.
        dir = new File(app.getFilesDir(), "apminsight/RuntimeContext");
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // Clearing logs matters because reported scans all logs recorded so far.
        ShadowLog.clear();
    }

    @Test
    public void npthBusAssemblesCrashesPerTypeAndPackagesThem() throws Exception {
        // The bus instance is expected to hold the application in primary, the CrashEnvironment
        // singleton in tertiary, and an AssemblyState whose lastTime starts at -1 in quaternary.
        RuntimeManager npth = RuntimeManager.getNpthInstance();
        assertSame(app, npth.primary);
        assertSame(CrashEnvironment.getInstance(), npth.tertiary);
        assertEquals(-1L, ((AssemblyState) npth.quaternary).lastTime);
        // Array order follows the expected variant numbers 0 to 5. A second lookup of each type
        // must return the same handler object.
        CrashType[] byVariant = {CrashType.ANR, CrashType.CUSTOM_JAVA, CrashType.DART, CrashType.JAVA, CrashType.LAUNCH, CrashType.NATIVE};
        for (int i = 0; i < byVariant.length; i++) {
            DefaultAssembler handler = (DefaultAssembler) npth.getCrashHandler(byVariant[i]);
            assertEquals(i, handler.variant);
            assertSame(handler, npth.getCrashHandler(byVariant[i]));
        }
        assertTrue(npth.getCrashHandler(CrashType.BLOCK) instanceof BlockAssembler);
        assertTrue(npth.getCrashHandler(CrashType.ENSURE) instanceof EnsureAssembler);
        assertNull(npth.getCrashHandler(CrashType.ALL));

        Payload java = new Payload();
        java.put("message", "boom");
        // processCrash returns the same Payload after adding crash_type, package, last_crash_time
        // and variant. JAVA sits at index 3 above, hence variant 3, and last_crash_time equals the
        // initial lastTime of -1.
        assertSame(java, npth.processCrash(CrashType.JAVA, java));
        assertEquals("boom", java.json.get("message"));
        assertEquals("JAVA", java.json.get("crash_type"));
        assertEquals(app.getPackageName(), java.json.get("package"));
        assertEquals(-1L, java.json.get("last_crash_time"));
        assertEquals(3, java.json.get("variant"));
        // BLOCK goes to BlockAssembler: it gets no variant, it gets an is_block flag, and its
        // last_crash_time is above zero, unlike the -1 seen for JAVA.
        JSONObject block = npth.processCrash(CrashType.BLOCK, new Payload()).json;
        assertEquals("BLOCK", block.get("crash_type"));
        assertTrue(block.getBoolean("is_block"));
        assertFalse(block.has("variant"));
        assertTrue(block.getLong("last_crash_time") > 0);
        assertTrue(npth.processCrash(CrashType.ENSURE, new Payload()).json.getBoolean("is_ensure"));
        Payload plain = new Payload();
        plain.put("k", 1);
        // A null type leaves the payload untouched, so its json stays exactly {"k":1}.
        assertEquals("{\"k\":1}", npth.processCrash(null, plain).json.toString());

        // An empty payload list gives null instead of a package.
        assertNull(npth.buildDataPackage(new LinkedList(), new JSONArray()));
        JSONArray all = new JSONArray().put("all");
        // The package holds the payload json objects themselves under data (checked by identity),
        // the given array as all_data, and a header with os, os_api and pid.
        JSONObject pack = npth.buildDataPackage(new LinkedList(Arrays.asList(java, plain)), all).json;
        assertSame(java.json, pack.getJSONArray("data").get(0));
        assertSame(all, pack.get("all_data"));
        JSONObject header = pack.getJSONObject("header");
        assertEquals("Android", header.get("os"));
        assertEquals(Build.VERSION.SDK_INT, header.get("os_api"));
        assertTrue(header.has("pid"));
    }

    @Test
    public void npthBusThrowsUntilContextSet() {
        g_2.a = null;
        try {
            RuntimeManager.getNpthInstance();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("NpthBus not init", e.getMessage());
        }
        assertNull(RuntimeManager.npthInstance);
    }

    /**
     * Sleeps 3 ms first so each save reads a later clock value than the one before, which the
     * strict ordering checks on t1 to t4 rely on. It then saves a context map with
     * update_version_code, aid and k, stores [k] as all-data, and returns the ContextFile left in
     * quaternary.
     */
    private static ContextFile save(RuntimeManager files, String uvc, String aid, String k) throws Exception {
        Thread.sleep(3);
        Map<String, Object> map = new HashMap<>();
        map.put("update_version_code", uvc);
        map.put("aid", aid);
        map.put("k", k);
        files.saveRuntimeContext(map, new JSONArray().put(k));
        return (ContextFile) files.quaternary;
    }

    /**
     * Writes an empty JSON object, then sets the file's modification time to the given value, past
     * or future.
     */
    private static void stale(File file, long modified) throws Exception {
        FileUtils.writeFile("{}", file, false);
        file.setLastModified(modified);
    }

    @Test
    public void runtimeContextFilesAreWrittenExtendedPrunedAndLoaded() throws Exception {
        // Getting the file instance is expected to create the runtime-context folder.
        RuntimeManager files = RuntimeManager.getFileInstance();
        assertTrue(dir.isDirectory());
        long now = System.currentTimeMillis();
        // Four planted files: a pair named for times long past but modified now, an .allData
        // modified over a week ago, and an .allData named two weeks ahead. All four are expected
        // gone after the second save.
        stale(new File(dir, "1000-2000.ctx"), now);
        stale(new File(dir, "1000-2000.allData"), now);
        stale(new File(dir, (now - 10) + "-" + (now - 5) + ".allData"), now - WEEK - 1000);
        stale(new File(dir, (now + 2 * WEEK) + "-" + (now + 2 * WEEK) + ".allData"), now);

        // the only .ctx is empty JSON, so a new pair is started; six files are not pruned
        ContextFile first = save(files, "1", "0", "a");
        // A new pair starts and ends at the same instant, so both names read t1-t1.
        long t1 = first.startTime;
        assertEquals(t1, first.endTime);
        assertTrue(new File(dir, t1 + "-" + t1 + ".ctx").isFile() && new File(dir, t1 + "-" + t1 + ".allData").isFile());
        assertEquals(6, dir.list().length);

        // same update_version_code and aid 0: the pair is extended, the old .ctx deleted, then past six the stale go
        ContextFile second = save(files, "1", "0", "b");
        // The extended pair keeps its start and moves its end to the second save. Its
        // t1-t1.allData stays while t1-t1.ctx goes.
        long t2 = second.endTime;
        assertTrue(second.startTime == t1 && t2 > t1);
        assertEquals(new TreeSet<>(Arrays.asList(t1 + "-" + t1 + ".allData", t1 + "-" + t2 + ".ctx", t1 + "-" + t2 + ".allData")),
                new TreeSet<>(Arrays.asList(dir.list())));

        // an extension that cannot be written keeps the current file
        files.primary = new File(new File(dir, t1 + "-" + t1 + ".allData"), "full");
        // primary now points below an existing file, so no folder can be made there and the write
        // fails. save must then return the unchanged second ContextFile.
        assertSame(second, save(files, "1", "0", "x"));
        // primary is restored to the folder because the later saves write there.
        files.primary = dir;
        assertTrue(second.file.isFile());

        // a changed update_version_code starts a new pair, and so does a saved aid above 0
        ContextFile third = save(files, "2", "7", "c");
        long t3 = third.startTime;
        assertTrue(t3 > t2 && third.endTime == t3);
        ContextFile fourth = save(files, "2", "7", "d");
        long t4 = fourth.startTime;
        // t4 above t3 with a matching end time shows the fourth save did not extend the third
        // pair.
        assertTrue(t4 > t3 && fourth.endTime == t4);
        // Starting a new pair leaves earlier .ctx files in place.
        assertTrue(third.file.isFile() && new File(dir, t1 + "-" + t2 + ".ctx").isFile());

        // t3 lies inside the third pair's range, so its own content comes back without an
        // unauthentic_version marker.
        JSONObject covering = files.loadContextJson(t3);
        assertEquals("c", covering.get("k"));
        assertFalse(covering.has("unauthentic_version"));
        // A time past every pair's end falls back to the latest pair, the fourth, and the result
        // is marked with unauthentic_version 1.
        JSONObject nearest = files.loadContextJson(t4 + 100000);
        assertEquals("d", nearest.get("k"));
        assertEquals(1, nearest.get("unauthentic_version"));
        // All-data follows the same choice of pair as the context JSON.
        assertEquals("[\"c\"]", files.loadAllData(t3).toString());
        assertEquals("[\"d\"]", files.loadAllData(t4 + 100000).toString());
    }

    /**
     * True when a log under tag NPTH_CATCH carries a throwable whose message contains the text.
     * String.valueOf turns a null message into "null" instead of throwing.
     */
    private static boolean reported(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("NPTH_CATCH".equals(item.tag) && item.throwable != null && String.valueOf(item.throwable.getMessage()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void nonJsonContextGivesNullAndIsReported() throws Exception {
        RuntimeManager files = RuntimeManager.getFileInstance();
        // Both files are named for the range 100 to 200, so time 150 falls inside them, but their
        // content is not JSON.
        FileUtils.writeFile("not json", new File(dir, "100-200.ctx"), false);
        FileUtils.writeFile("not json", new File(dir, "100-200.allData"), false);
        // Each load gives null, and the parse failure is logged with the file content in the
        // throwable's message.
        assertNull(files.loadContextJson(150));
        assertNull(files.loadAllData(150));
        assertTrue(reported("content :not json"));
    }

    @Test
    public void unparsableNameIsDeletedOnListing() throws Exception {
        RuntimeManager files = RuntimeManager.getFileInstance();
        // A name without the start-end form cannot be read as a time range.
        File junk = new File(dir, "junk.ctx");
        FileUtils.writeFile("{}", junk, false);
        // Listing during the load deletes that file and logs its name. With no usable file left,
        // the result is null.
        assertNull(files.loadContextJson(150));
        assertFalse(junk.exists());
        assertTrue(reported("junk"));
    }

    @Test
    public void userDataIsKeptPerCrashType() {
        RuntimeManager data = new RuntimeManager(4);
        AttachUserData a = new AttachUserData() { };
        AttachUserData b = new AttachUserData() { };
        // Adding for ALL puts the callback under six types (LAUNCH, JAVA, CUSTOM_JAVA, NATIVE,
        // ANR, DART) but not BLOCK or ENSURE. The later JAVA adds append and keep duplicates,
        // giving [a, a, b].
        data.addUserData(a, CrashType.ALL);
        data.addUserData(a, CrashType.JAVA);
        data.addUserData(b, CrashType.JAVA);
        HashMap primary = (HashMap) data.primary;
        assertEquals(EnumSet.of(CrashType.LAUNCH, CrashType.JAVA, CrashType.CUSTOM_JAVA, CrashType.NATIVE, CrashType.ANR, CrashType.DART), primary.keySet());
        assertEquals(Arrays.asList(a, a, b), primary.get(CrashType.JAVA));
        // Removing takes out a single occurrence of a.
        data.removeUserDataPrimary(a, CrashType.JAVA);
        assertEquals(Arrays.asList(a, b), primary.get(CrashType.JAVA));
        // The secondary list becomes [b, a, b]. Removing b leaves [a, b], so only the first b is
        // taken out.
        data.addUserDataSecondary(b, CrashType.ANR);
        data.addUserDataSecondary(a, CrashType.ANR);
        data.addUserDataSecondary(b, CrashType.ANR);
        data.removeUserDataSecondary(b, CrashType.ANR);
        assertEquals(Arrays.asList(a, b), ((HashMap) data.secondary).get(CrashType.ANR));
    }

    @Test
    public void removingFromTypeWithoutListDoesNothing() {
        RuntimeManager data = new RuntimeManager(4);
        AttachUserData a = new AttachUserData() { };
        // Removing from a type with no list must not create one, so both maps stay empty.
        data.removeUserDataPrimary(a, CrashType.BLOCK);
        data.removeUserDataSecondary(a, CrashType.ENSURE);
        assertTrue(((HashMap) data.primary).isEmpty());
        assertTrue(((HashMap) data.secondary).isEmpty());
    }
}
