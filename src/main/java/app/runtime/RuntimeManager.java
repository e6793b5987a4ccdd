/*
 * Runs many unrelated runtime services through one class: each constructor or static factory sets
 * a kind and fills the four untyped slots, and each method casts those slots to the types that
 * kind stored, so a method only works on an instance of the kind that matches its casts. Crash
 * reporting goes from addUserData and the lazily cached assemblers in fillCrashReport and
 * getCrashHandler into processCrash and buildDataPackage. The file instance keeps time-stamped
 * context and all-data files, which saveRuntimeContext writes and rotates and which
 * loadContextJson and loadAllData look up by time. Other kinds register serializers and parsers,
 * decrypt GCM stream segments after init, validate and build AES-CTR-HMAC keys and HMAC
 * parameters, bind a service and block for its answer, track orientation, zip logs and choose
 * secure-storage ciphers against the SDK level.
 */
package app.runtime;

import aead.AesCtrHmacKey;
import aead.AesCtrHmacParameters;
import aead.Variant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.OrientationEventListener;

import app.device.DeviceInfoHolder;

import applog.ProviderBinding;

import assembly.AssemblyState;
import assembly.BlockAssembler;
import assembly.CrashAssembler;
import assembly.CrashEnvironment;
import assembly.DefaultAssembler;
import assembly.EnsureAssembler;

import battery.BatteryState;

import bytes.ByteSequence;

import com.apm.insight.AttachUserData;
import com.apm.insight.CrashType;
import com.apm.insight.entity.Header;
import com.apm.insight.g_2;
import com.bytedance.sdk.component.utils.pl;

import common.BlockingServiceConnection;
import common.DebugLog;
import common.LogSource;

import crypto.EngineFactory;
import crypto.GcmHkdfStreaming;
import crypto.SegmentDecrypter;

import files.ContextFile;
import files.FileUtils;
import files.SuffixFilter;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import keyset.EntryFactory;
import keyset.PrefixKey;

import loader.LoaderComponent;

import logging.Logger;

import logzip.LogSettings;
import logzip.LogTarget;
import logzip.LogZipper;

import mac.HmacOption;
import mac.HmacParameters;

import monitor.AppConfig;
import monitor.ReportType;
import monitor.ReportUtils;

import monitoring.Annotations;

import orientation.Orientation;
import orientation.OrientationCallback;
import orientation.OrientationTracker;
import orientation.OrientationWatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payload.Payload;
import payload.PayloadHandler;

import process.ProcessInfo;

import receiver.BatteryReceiver;

import remote.ServiceCall;

import report.DeviceState;
import report.ReportAssembler;

import reportheader.HeaderBuilder;

import secret.SecretBytes;

import securestorage.KeyCipherAlgorithm;
import securestorage.StorageCipherAlgorithm;

import serialization.KeyParser;
import serialization.KeySerializer;
import serialization.Parser;
import serialization.ParserIndex;
import serialization.ProtoKeySerialization;
import serialization.ProtoSerialization;
import serialization.SerializationRegistry;
import serialization.Serializer;
import serialization.SerializerIndex;

import storage.StorageHelper;

import text.Strings;

/**
 * Shared holder whose {@code kind} decides what the four object slots contain.
 */
public final class RuntimeManager implements SegmentDecrypter, PayloadHandler, OrientationTracker {
    public static RuntimeManager defaultInstance;
    public static RuntimeManager fileInstance;
    /**
     * Volatile, so a manager assigned after all its slots are filled is seen fully built by other
     * threads.
     */
    public static volatile RuntimeManager npthInstance;
    public static volatile RuntimeManager batteryInstance;
    public final int kind;
    /**
     * Slot meaning by kind: 8 holds directory, did file, device_uuid file and current ContextFile;
     * 9 holds context, assembler cache, CrashEnvironment and AssemblyState; 11 holds context,
     * assembler cache, DeviceState and BatteryState; 5 holds derived key, Cipher, nonce prefix and
     * streaming config; 1 and 13 hold latch, Intent, binding or call, and Context.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;
    public Object quaternary;

    /**
     * Sets only kind; the static factories fill the slots themselves after this returns.
     */
    public RuntimeManager(int kind, boolean unusedFlag) {
        this.kind = kind;
    }

    /**
     * Creates the battery-kind manager once; a second call returns without touching the existing
     * one. Nothing is returned; callers read batteryInstance.
     */
    public static void initBatteryMonitor(Context context) {
        if (batteryInstance == null) {
            RuntimeManager manager = new RuntimeManager(11, false);
            manager.secondary = new HashMap();
            manager.primary = context;
            manager.tertiary = new DeviceState(context);
            BatteryState batteryState = new BatteryState(6);
            try {
                // ACTION_BATTERY_CHANGED is a sticky broadcast. A failure to register is swallowed
                // and the BatteryState is stored anyway, so fillCrashReport still finds a non-null
                // battery slot.
                context.registerReceiver(new BatteryReceiver(batteryState, 1), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            } catch (Throwable unused) {
            }
            manager.quaternary = batteryState;
            // Assigned only after all four slots are set, so readers of the volatile field never
            // see a half-filled manager.
            batteryInstance = manager;
        }
    }

    public static RuntimeManager getFileInstance() {
        if (fileInstance == null) {
            Context context = g_2.a;
            RuntimeManager manager = new RuntimeManager(8, false);
            // A null quaternary means the current context file is not known yet;
            // listContextFiles(".ctx") fills it on first scan.
            manager.quaternary = null;
            File dir = new File(StorageHelper.rootDir(context), "apminsight/RuntimeContext");
            // Creates the directory when it is missing, or when a plain file sits at that path and
            // can be deleted. A non-directory that cannot be deleted is left alone, so no mkdirs
            // runs and the fresh flag stays unset.
            if (!dir.exists() || !dir.isDirectory() && dir.delete()) {
                dir.mkdirs();
                // Set only when the directory had to be created here, not when an existing one is
                // reused.
                CrashEnvironment.createdFresh = true;
            }
            manager.primary = dir;
            // The did and device_uuid files live inside the context directory; only their File
            // objects are kept, nothing is read or created.
            manager.secondary = new File(dir, "did");
            manager.tertiary = new File(dir, "device_uuid");
            fileInstance = manager;
        }
        return fileInstance;
    }

    public static RuntimeManager getNpthInstance() {
        if (npthInstance == null) {
            Context context = g_2.a;
            // Throws instead of building a manager whose context slot would be null, since every
            // assembler built later receives that context.
            if (context == null) {
                throw new IllegalArgumentException("NpthBus not init");
            }
            RuntimeManager manager = new RuntimeManager(9, false);
            manager.secondary = new HashMap();
            manager.primary = context;
            try {
                manager.tertiary = CrashEnvironment.getInstance();
                AssemblyState state = new AssemblyState(0);
                state.lastTime = -1L;
                manager.quaternary = state;
            } catch (Throwable th) {
                FileUtils.reportCatch("NPTH_CATCH", th);
            }
            npthInstance = manager;
        }
        return npthInstance;
    }

    /**
     * Keyed by ProtoSerialization plus the parser's object identifier in the secondary map.
     * Re-registering is accepted only when equals holds both ways, in which case the first parser
     * stays; any other parser under the same index throws and leaves the map unchanged.
     */
    public void registerParser(Parser parser) throws GeneralSecurityException {
        // getClass() serves as a null check: a null parser throws NullPointerException before any
        // index is built.
        parser.getClass();
        ParserIndex index = new ParserIndex(ProtoSerialization.class, parser.objectIdentifier);
        HashMap map = (HashMap) this.secondary;
        if (map.containsKey(index)) {
            Parser existing = (Parser) map.get(index);
            if (!existing.equals(parser) || !parser.equals(existing)) {
                throw new GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: " + index);
            }
            return;
        }
        map.put(index, parser);
    }

    /**
     * Same rule as registerParser, keyed by the serializer's key class in the primary map; a
     * duplicate that is equal both ways is a no-op.
     */
    public void registerSerializer(Serializer serializer) throws GeneralSecurityException {
        SerializerIndex index = new SerializerIndex(serializer.keyClass, ProtoSerialization.class);
        HashMap map = (HashMap) this.primary;
        if (map.containsKey(index)) {
            Serializer existing = (Serializer) map.get(index);
            if (!existing.equals(serializer) || !serializer.equals(existing)) {
                throw new GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: " + index);
            }
            return;
        }
        map.put(index, serializer);
    }

    /**
     * Key-parser variant of the same rule, stored in the quaternary map under
     * ProtoKeySerialization.
     */
    public void registerKeyParser(KeyParser parser) throws GeneralSecurityException {
        parser.getClass();
        ParserIndex index = new ParserIndex(ProtoKeySerialization.class, parser.objectIdentifier);
        HashMap map = (HashMap) this.quaternary;
        if (map.containsKey(index)) {
            KeyParser existing = (KeyParser) map.get(index);
            if (!existing.equals(parser) || !parser.equals(existing)) {
                throw new GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: " + index);
            }
            return;
        }
        map.put(index, parser);
    }

    /**
     * Key-serializer variant, stored in the tertiary map; an unequal duplicate throws
     * GeneralSecurityException.
     */
    public void registerKeySerializer(KeySerializer serializer) throws GeneralSecurityException {
        SerializerIndex index = new SerializerIndex(serializer.keyClass, ProtoKeySerialization.class);
        HashMap map = (HashMap) this.tertiary;
        if (map.containsKey(index)) {
            KeySerializer existing = (KeySerializer) map.get(index);
            if (!existing.equals(serializer) || !serializer.equals(existing)) {
                throw new GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: " + index);
            }
            return;
        }
        map.put(index, serializer);
    }

    /**
     * Battery-kind method. Builds one ReportAssembler per report type on first use, caches it in
     * the secondary map, then fills the given holder in place and returns that same holder.
     */
    public DeviceInfoHolder fillCrashReport(ReportType reportType, DeviceInfoHolder holder) {
        BatteryState batteryState = (BatteryState) this.quaternary;
        DeviceState deviceState = (DeviceState) this.tertiary;
        Context context = (Context) this.primary;
        HashMap map = (HashMap) this.secondary;
        ReportAssembler assembler = (ReportAssembler) map.get(reportType);
        if (assembler == null) {
            switch (reportType) {
                case JAVA:
                    assembler = new ReportAssembler(ReportType.JAVA, context, deviceState, batteryState, 0);
                    break;
                case ANR:
                    assembler = new ReportAssembler(ReportType.ANR, context, deviceState, batteryState, 1);
                    break;
                case CUSTOM_JAVA:
                    assembler = new ReportAssembler(ReportType.CUSTOM_JAVA, context, deviceState, batteryState, 2);
                    break;
                default:
                    break;
            }
            // Only JAVA, ANR and CUSTOM_JAVA get assemblers; other types are not cached and the
            // holder is returned untouched.
            if (assembler != null) {
                map.put(reportType, assembler);
            }
        }
        if (assembler != null) {
            // Assembler kind 0 is JAVA, 1 is ANR, 2 is CUSTOM_JAVA, as set in the switch above.
            // All three fill the base fields and a header carrying params, device_id and a device
            // snapshot.
            switch (assembler.kind) {
                case 0: {
                    assembler.fillBase(holder);
                    holder.put("app_count", 1);
                    holder.put("magic_tag", "ss_app_log");
                    // The params' app_version is copied to crash_version, and version_name then
                    // goes under app_version, so both values survive under different keys.
                    Map params = AppConfig.common.getParams();
                    if (params.containsKey("app_version")) {
                        holder.put("crash_version", params.get("app_version"));
                    }
                    if (params.containsKey("version_name")) {
                        holder.put("app_version", params.get("version_name"));
                    }
                    if (params.containsKey("version_code")) {
                        // Stored as an int when it parses, otherwise raw: "120" becomes 120, "1.2"
                        // stays the string "1.2".
                        try {
                            holder.put("crash_version_code", Integer.parseInt(params.get("version_code").toString()));
                        } catch (Exception unused) {
                            holder.put("crash_version_code", params.get("version_code"));
                        }
                    }
                    if (params.containsKey("update_version_code")) {
                        try {
                            holder.put("crash_update_version_code", Integer.parseInt(params.get("update_version_code").toString()));
                        } catch (Exception unused) {
                            holder.put("crash_update_version_code", params.get("update_version_code"));
                        }
                    }
                    HeaderBuilder headerBuilder = HeaderBuilder.create(assembler.context);
                    headerBuilder.putParams(AppConfig.common.getParams());
                    String deviceId = AppConfig.ids().getDeviceId();
                    JSONObject headerJson = headerBuilder.json;
                    // A JSONException here is passed to the logging helper and the header goes on
                    // without device_id.
                    try {
                        headerJson.put("device_id", deviceId);
                    } catch (JSONException e) {
                        pl.xj(e);
                    }
                    headerBuilder.putDeviceInfo(assembler.deviceState.snapshot());
                    holder.put("header", headerBuilder.json);
                    // Extras receive the same HeaderBuilder whose json was just put into the
                    // holder.
                    ReportUtils.attachExtras(holder, headerBuilder, assembler.reportType);
                    break;
                }
                case 1: {
                    assembler.fillBase(holder);
                    HeaderBuilder headerBuilder = HeaderBuilder.create(assembler.context);
                    headerBuilder.putParams(AppConfig.common.getParams());
                    String deviceId = AppConfig.ids().getDeviceId();
                    JSONObject headerJson = headerBuilder.json;
                    try {
                        headerJson.put("device_id", deviceId);
                    } catch (JSONException e) {
                        pl.xj(e);
                    }
                    headerBuilder.putDeviceInfo(assembler.deviceState.snapshot());
                    holder.put("header", headerBuilder.json);
                    // Only ANR reports add the process name.
                    holder.put("process_name", ProcessInfo.getProcessName());
                    ReportUtils.attachExtras(holder, headerBuilder, assembler.reportType);
                    break;
                }
                // CUSTOM_JAVA reports get the header but no extras, unlike the other two kinds.
                default: {
                    assembler.fillBase(holder);
                    HeaderBuilder headerBuilder = HeaderBuilder.create(assembler.context);
                    headerBuilder.putParams(AppConfig.common.getParams());
                    String deviceId = AppConfig.ids().getDeviceId();
                    JSONObject headerJson = headerBuilder.json;
                    try {
                        headerJson.put("device_id", deviceId);
                    } catch (JSONException e) {
                        pl.xj(e);
                    }
                    headerBuilder.putDeviceInfo(assembler.deviceState.snapshot());
                    holder.put("header", headerBuilder.json);
                    break;
                }
            }
        }
        return holder;
    }

    /**
     * Log-zip kind 7: zips the JSON text into a logZip file under the secondary directory. The
     * destination path joins the settings directory with the target's name.
     */
    @Override
    public void handle(JSONObject json) {
        LogZipper.zip(((LogSource) this.primary).context, json.toString(), new File((File) this.secondary, "logZip"), StorageHelper.join(((LogSettings) this.quaternary).directory, ((LogTarget) this.tertiary).name));
    }

    /**
     * Orientation kind 14. When a watcher already exists, start only replays the orientation held
     * in quaternary to the callback instead of registering again.
     */
    @Override
    public void start() {
        if (this.tertiary != null) {
            ((OrientationCallback) this.secondary).onOrientation((Orientation) this.quaternary);
            return;
        }
        OrientationEventListener listener = new OrientationWatcher(this, (Activity) this.primary);
        this.tertiary = listener;
        // The watcher is kept even when the device cannot report orientation, so later start calls
        // take the replay branch, where quaternary may still be null.
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    /**
     * Disables the watcher and clears tertiary so the next start builds a new one; stop before any
     * start returns at once.
     */
    @Override
    public void stop() {
        OrientationEventListener listener = (OrientationWatcher) this.tertiary;
        if (listener == null) {
            return;
        }
        listener.disable();
        this.tertiary = null;
    }

    @Override
    public synchronized void init(ByteBuffer header, byte[] associatedData) throws GeneralSecurityException {
        // The buffer must hold exactly one header, and its first byte must repeat the header
        // length; the first mismatch is reported as a parameter error, the second as bad
        // ciphertext.
        if (header.remaining() != ((GcmHkdfStreaming) this.quaternary).headerLength()) {
            throw new InvalidAlgorithmParameterException("Invalid header length");
        }
        if (header.get() != ((GcmHkdfStreaming) this.quaternary).headerLength()) {
            throw new GeneralSecurityException("Invalid ciphertext");
        }
        // tertiary keeps the nonce prefix read from the header
        this.tertiary = new byte[7];
        // After the length byte, keySize salt bytes and then 7 prefix bytes are read, moving the
        // buffer position forward by 1 + keySize + 7.
        byte[] salt = new byte[((GcmHkdfStreaming) this.quaternary).keySize];
        header.get(salt);
        header.get((byte[]) this.tertiary);
        GcmHkdfStreaming streaming = (GcmHkdfStreaming) this.quaternary;
        // The AES key comes from HKDF over the stored key material with this header's salt and the
        // associated data, at keySize bytes, so every stream gets its own key.
        this.primary = new SecretKeySpec(FileUtils.hkdf(streaming.hkdfAlgorithm, streaming.keyMaterial, salt, associatedData, streaming.keySize), "AES");
        // Only obtains the Cipher here; decryptSegment initializes it again for each segment.
        this.secondary = EngineFactory.CIPHER.engine.getInstance("AES/GCM/NoPadding");
    }

    @Override
    public synchronized void decryptSegment(ByteBuffer ciphertext, int segmentNumber, boolean lastSegment, ByteBuffer plaintext) throws GeneralSecurityException {
        GCMParameterSpec spec = GcmHkdfStreaming.segmentSpec((byte[]) this.tertiary, segmentNumber, lastSegment);
        ((Cipher) this.secondary).init(Cipher.DECRYPT_MODE, (SecretKeySpec) this.primary, spec);
        ((Cipher) this.secondary).doFinal(ciphertext, plaintext);
    }

    /**
     * A null crash type, or one without a handler such as ALL, returns the payload unchanged;
     * otherwise the cached handler assembles it with a null second argument and false.
     */
    public Payload processCrash(CrashType crashType, Payload payload) {
        CrashAssembler crashHandler = crashType != null ? getCrashHandler(crashType) : null;
        return crashHandler != null ? crashHandler.assemble(payload, null, false) : payload;
    }

    /**
     * Returns null for an empty list so nothing is packaged; otherwise each payload's json goes
     * into data in list order, next to allData and a freshly built header.
     */
    public Payload buildDataPackage(LinkedList payloads, JSONArray allData) {
        if (payloads.isEmpty()) {
            return null;
        }
        Payload payload = new Payload();
        JSONArray data = new JSONArray();
        Iterator it = payloads.iterator();
        while (it.hasNext()) {
            data.put(((Payload) it.next()).json);
        }
        payload.put("data", data);
        payload.put("all_data", allData);
        Header header = Header.a();
        Header.addRuntimeHeader(header.a_5);
        header.h();
        header.j();
        header.k();
        Header.f(header);
        payload.setHeader(header);
        return payload;
    }

    /**
     * Crash-kind method. Builds at most one handler per crash type and caches it in the secondary
     * map, handing each the shared context, environment and state.
     */
    public CrashAssembler getCrashHandler(CrashType crashType) {
        AssemblyState state = (AssemblyState) this.quaternary;
        CrashEnvironment environment = (CrashEnvironment) this.tertiary;
        Context context = (Context) this.primary;
        HashMap map = (HashMap) this.secondary;
        CrashAssembler handler = (CrashAssembler) map.get(crashType);
        if (handler != null) {
            return handler;
        }
        // DefaultAssembler kinds: ANR 0, CUSTOM_JAVA 1, DART 2, JAVA 3, LAUNCH 4, NATIVE 5; BLOCK
        // and ENSURE use their own classes.
        switch (crashType) {
            case JAVA:
                handler = new DefaultAssembler(crashType, context, environment, state, 3);
                break;
            case LAUNCH:
                handler = new DefaultAssembler(crashType, context, environment, state, 4);
                break;
            case NATIVE:
                handler = new DefaultAssembler(crashType, context, environment, state, 5);
                break;
            case ANR:
                handler = new DefaultAssembler(crashType, context, environment, state, 0);
                break;
            case DART:
                handler = new DefaultAssembler(crashType, context, environment, state, 2);
                break;
            case CUSTOM_JAVA:
                handler = new DefaultAssembler(crashType, context, environment, state, 1);
                break;
            case BLOCK:
                handler = new BlockAssembler(crashType, context, environment, state);
                break;
            case ENSURE:
                handler = new EnsureAssembler(crashType, context, environment, state);
                break;
            default:
                break;
        }
        // Types with no handler are not cached, so each later call repeats the switch and returns
        // null again.
        if (handler != null) {
            map.put(crashType, handler);
        }
        return handler;
    }

    /**
     * Binds a service, waits for the connection and returns what the binder call yields, or null
     * on failure. Kind 1 uses a ProviderBinding and logs errors; other kinds use a ServiceCall and
     * print them.
     */
    public Object fetchFromService() {
        switch (this.kind) {
            case 1: {
                ProviderBinding binding = (ProviderBinding) this.tertiary;
                CountDownLatch latch = (CountDownLatch) this.primary;
                Object result = null;
                // Refuses to block the main thread: logs and returns null.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    Logger.get().info(1, null, "can't run in ui thread");
                } else {
                    BlockingServiceConnection connection = null;
                    try {
                        try {
                            // The latch is created once per instance with count 1, and a
                            // CountDownLatch cannot be reset, so once it has reached zero a later
                            // call on the same instance no longer waits.
                            connection = new BlockingServiceConnection(latch, binding, 0);
                            ((Context) this.quaternary).bindService((Intent) this.secondary, connection, Context.BIND_AUTO_CREATE);
                            latch.await();
                        } catch (Throwable th) {
                            // a connection that failed while binding is not released; one bound
                            // and interrupted while waiting is
                            if (!(th instanceof InterruptedException)) {
                                connection = null;
                            }
                            throw th;
                        }
                        // binder is read only after the wait. If fetchResult throws, the error is
                        // logged and the finally block still unbinds.
                        result = binding.fetchResult(connection.binder);
                    } catch (Throwable th) {
                        Logger.get().error(1, th, "blockFetchResult failed");
                    } finally {
                        // Unbinds whenever a connection was kept; a null connection is skipped by
                        // releaseServiceConnection.
                        releaseServiceConnection(connection);
                    }
                }
                return result;
            }
            // Serves kind 13 and any kind other than 1; on the main thread it returns null without
            // logging.
            default: {
                Context context = (Context) this.quaternary;
                ServiceCall call = (ServiceCall) this.tertiary;
                CountDownLatch latch = (CountDownLatch) this.primary;
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    return null;
                }
                BlockingServiceConnection connection = null;
                try {
                    try {
                        connection = new BlockingServiceConnection(latch, call, 1);
                        context.bindService((Intent) this.secondary, connection, Context.BIND_AUTO_CREATE);
                        latch.await();
                    } catch (Throwable th) {
                        // a connection that failed while binding is not unbound; one bound and
                        // interrupted while waiting is
                        if (!(th instanceof InterruptedException)) {
                            connection = null;
                        }
                        throw th;
                    }
                    // On success the service is unbound here before the result is returned; an
                    // unbind failure is only printed and does not lose the result.
                    Object result = call.call(connection.binder);
                    try {
                        context.unbindService(connection);
                    } catch (Throwable unbindError) {
                        unbindError.printStackTrace();
                    }
                    return result;
                } catch (Throwable th) {
                    try {
                        th.printStackTrace();
                        return null;
                    } finally {
                        if (connection != null) {
                            try {
                                context.unbindService(connection);
                            } catch (Throwable unbindError) {
                                unbindError.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Kind 12 gets an empty set and two LoaderComponents. Every other kind gets four empty
     * HashMaps, the layout that the register and user-data methods cast to.
     */
    public RuntimeManager(int kind) {
        this.kind = kind;
        switch (kind) {
            case 12: {
                LoaderComponent first = new LoaderComponent(22);
                LoaderComponent second = new LoaderComponent(21);
                this.primary = new HashSet();
                this.secondary = first;
                this.tertiary = second;
                break;
            }
            default:
                this.primary = new HashMap();
                this.secondary = new HashMap();
                this.tertiary = new HashMap();
                this.quaternary = new HashMap();
                break;
        }
    }

    /**
     * File-kind lookup of the context JSON for a time. A file matches when startTime ≤ time ≤
     * endTime, both ends inclusive; the first match in listing order wins.
     */
    public JSONObject loadContextJson(long time) {
        ArrayList contextFiles = listContextFiles(".ctx");
        int size = contextFiles.size();
        File file = null;
        for (int index = 0; index < size; index++) {
            ContextFile contextFile = (ContextFile) contextFiles.get(index);
            if (time >= contextFile.startTime && time <= contextFile.endTime) {
                file = contextFile.file;
                break;
            }
        }
        boolean unauthentic = false;
        if (file == null) {
            // no file covers the time, fall back to the one ending closest to it
            ArrayList candidates = listContextFiles(".ctx");
            int candidateCount = candidates.size();
            ContextFile nearest = null;
            for (int index = 0; index < candidateCount; index++) {
                ContextFile candidate = (ContextFile) candidates.get(index);
                // Ties keep the earlier candidate. Example: files 100-200 and 300-400 with time
                // 250 give distances 50 and 150, so 100-200 is chosen.
                if (nearest == null || Math.abs(nearest.endTime - time) > Math.abs(candidate.endTime - time)) {
                    nearest = candidate;
                }
            }
            file = nearest == null ? null : nearest.file;
            // Set even when no file exists; the flag is only written when some JSON was actually
            // read.
            unauthentic = true;
        }
        JSONObject json = null;
        if (file != null) {
            String content = null;
            try {
                content = FileUtils.readText(file.getAbsolutePath());
                // An unreadable or malformed file is reported together with its text and yields
                // null rather than throwing.
                json = new JSONObject(content);
            } catch (Throwable th) {
                FileUtils.reportCatch("NPTH_CATCH", new IOException(Strings.concat("content :", content), th));
            }
        }
        if (json != null && unauthentic) {
            try {
                // Marks a context taken from the nearest file instead of one that covers the time.
                json.put("unauthentic_version", 1);
            } catch (JSONException e) {
                FileUtils.reportCatch("NPTH_CATCH", e);
            }
        }
        return json;
    }

    /**
     * Writes a .ctx and an .allData file named from startTime, a dash, endTime and the suffix into
     * the context directory.
     */
    public void writeContextFiles(long startTime, long endTime, JSONObject json, JSONArray allData) {
        File dir = (File) this.primary;
        File contextFile = new File(dir, Strings.appendTo(endTime, ".ctx", new StringBuilder().append(startTime).append("-")));
        File allDataFile = new File(dir, Strings.appendTo(endTime, ".allData", new StringBuilder().append(startTime).append("-")));
        try {
            FileUtils.writeJson(contextFile, json);
            FileUtils.writeJsonArray(allDataFile, allData);
            // The current file moves on only after both writes succeed; on failure quaternary
            // keeps the old file, which saveRuntimeContext relies on so it does not delete that
            // file.
            this.quaternary = new ContextFile(contextFile);
        } catch (Exception e) {
            FileUtils.reportCatch("NPTH_CATCH", e);
        }
    }

    /**
     * Kind 7, the log-zip handler used by handle.
     */
    public RuntimeManager(LogSettings settings, LogSource source, File dir, LogTarget target) {
        this.kind = 7;
        this.quaternary = settings;
        this.primary = source;
        this.secondary = dir;
        this.tertiary = target;
    }

    /**
     * Uses quaternary as the Context, which holds only for kinds 1 and 13; a null connection is
     * skipped and an unbind error is logged, not thrown.
     */
    public void releaseServiceConnection(BlockingServiceConnection connection) {
        if (connection != null) {
            try {
                ((Context) this.quaternary).unbindService(connection);
            } catch (Throwable th) {
                Logger.get().error(1, th, "Release connection failed");
            }
        }
    }

    /**
     * ALL fans out to six concrete types, leaving out BLOCK and ENSURE, and is never stored as a
     * key itself. Lists permit duplicates, so adding the same data twice attaches it twice.
     */
    public void addUserData(AttachUserData attachUserData, CrashType crashType) {
        if (crashType == CrashType.ALL) {
            addUserDataPrimary(attachUserData, CrashType.LAUNCH);
            addUserDataPrimary(attachUserData, CrashType.JAVA);
            addUserDataPrimary(attachUserData, CrashType.CUSTOM_JAVA);
            addUserDataPrimary(attachUserData, CrashType.NATIVE);
            addUserDataPrimary(attachUserData, CrashType.ANR);
            addUserDataPrimary(attachUserData, CrashType.DART);
            return;
        }
        addUserDataPrimary(attachUserData, crashType);
    }

    /**
     * Saves a context built from the map. Nothing happens when the header check holds on it;
     * otherwise the current file is extended, or a new one started, and old files are pruned.
     */
    public void saveRuntimeContext(Map map, JSONArray allData) {
        JSONObject json = Header.a().c(map);
        if (!Header.i(json)) {
            long now = System.currentTimeMillis();
            if (this.quaternary == null) {
                // Scanning .ctx files has the side effect of picking the newest one as the current
                // file.
                listContextFiles(".ctx");
            }
            ContextFile current = (ContextFile) this.quaternary;
            if (current == null) {
                // First save with no files yet: a pair spanning just this instant.
                writeContextFiles(now, now, json, allData);
                return;
            }
            File file = current.file;
            // The saved JSON is read once and then cached; an unreadable file counts as an empty
            // saved context.
            if (current.json == null) {
                try {
                    current.json = new JSONObject(FileUtils.readText(file.getAbsolutePath()));
                } catch (Throwable unused) {
                }
                if (current.json == null) {
                    current.json = new JSONObject();
                }
            }
            JSONObject saved = current.json;
            // 1 extends the current file, 2 starts a new file, 3 renames it with a new end time
            int action;
            if (Header.i(saved)) {
                action = 2;
            } else if (Header.i(json)) {
                action = 0;
            } else if (!String.valueOf(json.opt("update_version_code")).equals(String.valueOf(saved.opt("update_version_code")))) {
                action = 2;
            } else if (saved.length() == 0) {
                action = 1;
            } else {
                // A positive numeric aid starts a new file each time; an empty, zero, negative or
                // non-numeric aid extends. Example: "5" gives 2, while "0" or "x" give 1.
                String aid = saved.optString("aid");
                if (TextUtils.isEmpty(aid)) {
                    action = 1;
                } else {
                    try {
                        action = Integer.parseInt(aid) > 0 ? 2 : 1;
                    } catch (Throwable unused) {
                        action = 1;
                    }
                }
            }
            if (action == 1) {
                // Extending writes a new pair spanning the old start time to now, then deletes the
                // old file, only once the new one, under another name, is written.
                writeContextFiles(current.startTime, now, json, allData);
                // After a failed write, quaternary still names the old file, so it is kept; it is
                // also kept when the new name equals the old one.
                if (!file.equals(((ContextFile) this.quaternary).file)) {
                    FileUtils.delete(file);
                }
            } else if (action == 2) {
                writeContextFiles(now, now, json, allData);
            } else if (action == 3) {
                current.endTime = now;
                String parent = file.getParent();
                StringBuilder builder = new StringBuilder().append(current.startTime).append("-");
                file.renameTo(new File(parent, Strings.appendTo(current.endTime, ".ctx", builder)));
            }
            try {
                ArrayList stored = listContextFiles("");
                // Pruning only runs with more than six files listed, but then removes every stale
                // file, even if that leaves fewer than six.
                if (stored.size() > 6) {
                    int size = stored.size();
                    for (int index = 0; index < size; index++) {
                        ContextFile contextFile = (ContextFile) stored.get(index);
                        File storedFile = contextFile.file;
                        long start = contextFile.startTime;
                        // files whose times stay within a week of now are kept
                        if (start <= now || start - now <= DateUtils.WEEK_IN_MILLIS) {
                            long end = contextFile.endTime;
                            if ((end >= now || now - end <= DateUtils.WEEK_IN_MILLIS) && (storedFile.lastModified() >= now || now - storedFile.lastModified() <= DateUtils.WEEK_IN_MILLIS)) {
                                continue;
                            }
                        }
                        // The result of delete is ignored; a file that cannot be deleted is tried
                        // again on the next save.
                        contextFile.file.delete();
                    }
                }
            } catch (Throwable th) {
                FileUtils.reportCatch("NPTH_CATCH", th);
            }
        }
    }

    /**
     * Same lookup as loadContextJson for .allData files: an inclusive covering range first, then
     * the nearest end time, with no unauthentic flag. Returns null when no file exists or it does
     * not parse.
     */
    public JSONArray loadAllData(long time) {
        ArrayList contextFiles = listContextFiles(".allData");
        int size = contextFiles.size();
        File file = null;
        for (int index = 0; index < size; index++) {
            ContextFile contextFile = (ContextFile) contextFiles.get(index);
            if (time >= contextFile.startTime && time <= contextFile.endTime) {
                file = contextFile.file;
                break;
            }
        }
        if (file == null) {
            ArrayList candidates = listContextFiles(".allData");
            int candidateCount = candidates.size();
            ContextFile nearest = null;
            for (int index = 0; index < candidateCount; index++) {
                ContextFile candidate = (ContextFile) candidates.get(index);
                if (nearest == null || Math.abs(nearest.endTime - time) > Math.abs(candidate.endTime - time)) {
                    nearest = candidate;
                }
            }
            if (nearest == null) {
                file = null;
            } else {
                file = nearest.file;
            }
        }
        if (file == null) {
            return null;
        }
        String content = null;
        try {
            content = FileUtils.readText(file.getAbsolutePath());
            return new JSONArray(content);
        } catch (Throwable th) {
            FileUtils.reportCatch("NPTH_CATCH", new IOException(Strings.concat("content :", content), th));
            return null;
        }
    }

    /**
     * Checks parameters, both keys and the ID requirement held in quaternary before building. Key
     * lengths must match the parameters exactly, and an ID is required exactly when the variant is
     * not NO_PREFIX.
     */
    public AesCtrHmacKey buildAesCtrHmac() throws GeneralSecurityException {
        if (this.primary == null) {
            throw new GeneralSecurityException("Cannot build without parameters");
        }
        if (this.secondary == null || this.tertiary == null) {
            throw new GeneralSecurityException("Cannot build without key material");
        }
        if (((AesCtrHmacParameters) this.primary).aesKeySize != ((SecretBytes) this.secondary).bytes.data.length) {
            throw new GeneralSecurityException("AES key size mismatch");
        }
        if (((AesCtrHmacParameters) this.primary).hmacKeySize != ((SecretBytes) this.tertiary).bytes.data.length) {
            throw new GeneralSecurityException("HMAC key size mismatch");
        }
        Variant variant = ((AesCtrHmacParameters) this.primary).variant;
        if (variant != Variant.NO_PREFIX && this.quaternary == null) {
            throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
        }
        if (variant == Variant.NO_PREFIX && this.quaternary != null) {
            throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
        }
        ByteSequence outputPrefix;
        if (variant == Variant.NO_PREFIX) {
            outputPrefix = ByteSequence.copyFrom(new byte[0]);
        } else if (variant == Variant.PREFIX_ZERO) {
            // The prefix is a variant byte followed by the big-endian ID: 0 for PREFIX_ZERO, 1 for
            // PREFIX_ONE. Example: ID 0x01020304 with PREFIX_ONE gives 01 01 02 03 04.
            outputPrefix = ByteSequence.copyFrom(ByteBuffer.allocate(5).put((byte) 0).putInt((Integer) this.quaternary).array());
        } else {
            if (variant != Variant.PREFIX_ONE) {
                throw new IllegalStateException("Unknown AesCtrHmacAeadParameters.Variant: " + ((AesCtrHmacParameters) this.primary).variant);
            }
            outputPrefix = ByteSequence.copyFrom(ByteBuffer.allocate(5).put((byte) 1).putInt((Integer) this.quaternary).array());
        }
        return new AesCtrHmacKey((AesCtrHmacParameters) this.primary, (SecretBytes) this.secondary, (SecretBytes) this.tertiary, outputPrefix, (Integer) this.quaternary);
    }

    /**
     * All four slots must be set: key size, tag size, hash type and variant. The key must be at
     * least 16 bytes, and the tag between 10 bytes and the digest size of the hash.
     */
    public HmacParameters buildHmacParams() throws GeneralSecurityException {
        if (this.primary == null) {
            throw new GeneralSecurityException("key size is not set");
        }
        if (this.secondary == null) {
            throw new GeneralSecurityException("tag size is not set");
        }
        if (this.tertiary == null) {
            throw new GeneralSecurityException("hash type is not set");
        }
        if (this.quaternary == null) {
            throw new GeneralSecurityException("variant is not set");
        }
        if ((Integer) this.primary < 16) {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; must be at least 16 bytes", (Integer) this.primary));
        }
        int tagSize = (Integer) this.secondary;
        HmacOption hashType = (HmacOption) this.tertiary;
        // Examples: SHA256 accepts tags of 10 to 32 bytes, so 32 passes and 33 throws; SHA1 tops
        // out at 20.
        if (tagSize < 10) {
            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes", tagSize));
        }
        if (hashType == HmacOption.SHA1) {
            if (tagSize > 20) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSize));
            }
        } else if (hashType == HmacOption.SHA224) {
            if (tagSize > 28) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSize));
            }
        } else if (hashType == HmacOption.SHA256) {
            if (tagSize > 32) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSize));
            }
        } else if (hashType == HmacOption.SHA384) {
            if (tagSize > 48) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSize));
            }
        } else {
            if (hashType != HmacOption.SHA512) {
                throw new GeneralSecurityException("unknown hash type; must be SHA256, SHA384 or SHA512");
            }
            if (tagSize > 64) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSize));
            }
        }
        return new HmacParameters((Integer) this.primary, (Integer) this.secondary, (HmacOption) this.quaternary, (HmacOption) this.tertiary);
    }

    /**
     * Creates the list on first use for a crash type, then appends; duplicates are kept.
     */
    public void addUserDataPrimary(AttachUserData attachUserData, CrashType crashType) {
        HashMap map = (HashMap) this.primary;
        List list;
        if (map.get(crashType) == null) {
            list = new ArrayList();
            map.put(crashType, list);
        } else {
            list = (List) map.get(crashType);
        }
        list.add(attachUserData);
    }

    /**
     * Lists the files in the context directory that the filter accepts for suffix, parsed as
     * ContextFile. When listFiles returns null an empty list comes back and quaternary is
     * untouched.
     */
    public ArrayList listContextFiles(String suffix) {
        File[] found = ((File) this.primary).listFiles(new SuffixFilter(suffix, 0));
        ArrayList result = new ArrayList();
        if (found != null) {
            DebugLog.debug("foundRuntimeContextFiles " + found.length);
            ContextFile latest = null;
            for (File file : found) {
                try {
                    ContextFile contextFile = new ContextFile(file);
                    result.add(contextFile);
                    // Only a .ctx scan with no current file picks one: the greatest endTime wins,
                    // and ties go to the later file in listing order.
                    if (this.quaternary == null && ".ctx".equals(suffix)) {
                        if (latest == null || contextFile.endTime >= latest.endTime) {
                            latest = contextFile;
                        }
                    }
                } catch (Throwable th) {
                    // A file that cannot be parsed as a ContextFile is reported and deleted, so it
                    // is not retried on later scans.
                    FileUtils.reportCatch("NPTH_CATCH", th);
                    try {
                        file.delete();
                    } catch (Throwable unused) {
                    }
                }
            }
            if (this.quaternary == null && latest != null) {
                this.quaternary = latest;
            }
        }
        return result;
    }

    /**
     * Same as addUserDataPrimary, but over the secondary map.
     */
    public void addUserDataSecondary(AttachUserData attachUserData, CrashType crashType) {
        HashMap map = (HashMap) this.secondary;
        List list;
        if (map.get(crashType) == null) {
            list = new ArrayList();
            map.put(crashType, list);
        } else {
            list = (List) map.get(crashType);
        }
        list.add(attachUserData);
    }

    /**
     * Removes only the first equal entry and takes crashType literally, so ALL does not reach
     * lists filled through the ALL fan-out.
     */
    public void removeUserDataPrimary(AttachUserData attachUserData, CrashType crashType) {
        List list = (List) ((HashMap) this.primary).get(crashType);
        if (list != null) {
            list.remove(attachUserData);
        }
    }

    public void removeUserDataSecondary(AttachUserData attachUserData, CrashType crashType) {
        List list = (List) ((HashMap) this.secondary).get(crashType);
        if (list != null) {
            list.remove(attachUserData);
        }
    }

    /**
     * Looks up the list stored under the prefix; a miss returns the shared immutable empty list,
     * so callers must not add to the result.
     */
    public List getListByKey(byte[] prefix) {
        List list = (List) ((ConcurrentMap) this.primary).get(new PrefixKey(prefix));
        return list != null ? list : Collections.EMPTY_LIST;
    }

    public File getFlutterLibraryFile(Context context) {
        ((LoaderComponent) this.secondary).getClass();
        // System.mapLibraryName yields the platform file name for the library; getDir creates the
        // private "lib" directory when it is missing.
        String libraryName = System.mapLibraryName("flutter");
        return new File(context.getDir("lib", Context.MODE_PRIVATE), libraryName);
    }

    public void logToNative(String format, Object... args) {
        // Formats with Locale.US so numbers do not depend on the device locale. A bad format
        // throws before the null check, and the message is dropped when quaternary is null.
        String message = String.format(Locale.US, format, args);
        if (((com.sigmob.sdk.f) this.quaternary) != null) {
            FlutterJNI.a(message);
        }
    }

    /**
     * Kind 1; a latch of count 1 lets fetchFromService wait for a single connection.
     */
    public RuntimeManager(Context context, Intent intent, ProviderBinding providerBinding) {
        this.kind = 1;
        this.quaternary = context;
        this.secondary = intent;
        this.tertiary = providerBinding;
        this.primary = new CountDownLatch(1);
    }

    /**
     * Kind 13, the ServiceCall branch of fetchFromService, with the same one-shot latch.
     */
    public RuntimeManager(Context context, Intent intent, ServiceCall serviceCall) {
        this.kind = 13;
        this.quaternary = context;
        this.secondary = intent;
        this.tertiary = serviceCall;
        this.primary = new CountDownLatch(1);
    }

    /**
     * Kind 14; the watcher slot starts empty, so the first start creates it.
     */
    public RuntimeManager(Activity activity, OrientationCallback callback) {
        this.kind = 14;
        this.quaternary = null;
        this.primary = activity;
        this.secondary = callback;
    }

    /**
     * Kind 3 copies each registry map, so registrations here do not change the registry's own
     * maps; the map entries themselves are shared.
     */
    public RuntimeManager(SerializationRegistry registry) {
        this.kind = 3;
        this.primary = new HashMap(registry.serializers);
        this.secondary = new HashMap(registry.parsers);
        this.tertiary = new HashMap(registry.keySerializers);
        this.quaternary = new HashMap(registry.keyParsers);
    }

    public RuntimeManager(SharedPreferences sharedPreferences, Map options) {
        this.kind = 6;
        // The algorithm names saved in preferences, with fixed defaults when missing, are kept
        // apart from those requested in options.
        this.primary = KeyCipherAlgorithm.valueOf(sharedPreferences.getString("FlutterSecureSAlgorithmKey", "RSA_ECB_PKCS1Padding"));
        this.secondary = StorageCipherAlgorithm.valueOf(sharedPreferences.getString("FlutterSecureSAlgorithmStorage", "AES_CBC_PKCS7Padding"));
        Object keyOption = options.get("keyCipherAlgorithm");
        KeyCipherAlgorithm keyAlgorithm = KeyCipherAlgorithm.valueOf(keyOption != null ? keyOption.toString() : "RSA_ECB_PKCS1Padding");
        // A requested algorithm whose minSdk is above the running SDK level falls back to the
        // default. Example: minSdk 23 on SDK 21 gives RSA_ECB_PKCS1Padding.
        this.tertiary = keyAlgorithm.minSdk > Build.VERSION.SDK_INT ? KeyCipherAlgorithm.RSA_ECB_PKCS1Padding : keyAlgorithm;
        Object storageOption = options.get("storageCipherAlgorithm");
        StorageCipherAlgorithm storageAlgorithm = StorageCipherAlgorithm.valueOf(storageOption != null ? storageOption.toString() : "AES_CBC_PKCS7Padding");
        this.quaternary = storageAlgorithm.minSdk > Build.VERSION.SDK_INT ? StorageCipherAlgorithm.AES_CBC_PKCS7Padding : storageAlgorithm;
    }

    /**
     * Kind 0 starts its worker thread in the constructor.
     */
    public RuntimeManager(Context context) {
        this.kind = 0;
        AtomicBoolean stopped = new AtomicBoolean(false);
        this.tertiary = stopped;
        LinkedList queue = new LinkedList();
        this.quaternary = queue;
        Context applicationContext = context.getApplicationContext();
        this.primary = new ConcurrentHashMap();
        // The worker gets this before the constructor returns. All slots it could read are set
        // before start(), and Thread.start makes those writes visible to the new thread.
        Thread worker = new ContextWorker(applicationContext, this, queue, stopped);
        this.secondary = worker;
        worker.start();
    }

    /**
     * Kind 15 keeps the concurrent map that getListByKey reads.
     */
    public RuntimeManager(ConcurrentMap concurrentMap, List list, EntryFactory entryFactory, Annotations annotations, Class primitiveClass) {
        this.kind = 15;
        this.primary = concurrentMap;
        this.secondary = list;
        this.tertiary = entryFactory;
        this.quaternary = annotations;
    }

    /**
     * Kind 5; init fills the other slots from the stream header.
     */
    public RuntimeManager(GcmHkdfStreaming streaming) {
        this.kind = 5;
        this.quaternary = streaming;
    }
}
