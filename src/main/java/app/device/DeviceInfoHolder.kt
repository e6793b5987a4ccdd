/*
 * Acts as one holder class for many roles, chosen by the constructor: `type` records the role and
 * `value` stores a payload of matching class, which each interface method casts back. The roles
 * cover database-exception metrics, cached preference sections, EnumMap creation from a reflected
 * Type, debug info JSON, JSON and writer wrappers, provider checks, and a binder device-ID lookup.
 * The context constructor builds the singleton, which holds a NativeCrashState and may install
 * main-looper message monitoring whose MonitorState is kept in the companion. The static crash
 * helpers and monitor readers only work after `getInstance(context)` has created that singleton.
 */
package app.device

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Printer
import applog.AppConfigState
import applog.CpuTicks
import applog.DeviceInfoSource
import applog.DeviceUtils
import applog.OaidResult
import applog.ProviderBinding
import applog.ProviderFactory
import applog.SessionInfoSource
import binder.BinderService
import com.apm.insight.nativecrash.NativeImpl
import com.google.gson.JsonIOException
import coolpad.DeviceIdManagerProxy
import coolpad.IDeviceIdManager
import deviceid.CoolpadIdProvider
import json.JsonObjectFactory
import looper.LooperHook
import metrics.LogManager
import metrics.MetricsEvent
import support.ContextCheck
import support.ProviderCheck
import util.FileUtils
import java.io.IOException
import java.io.PrintWriter
import java.io.Serializable
import java.io.StringWriter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.EnumMap
import org.json.JSONArray
import org.json.JSONObject

class DeviceInfoHolder : MetricsEvent, DeviceInfoSource, ProviderBinding, BinderService, JsonObjectFactory, ProviderCheck {

    /**
     * Role code; the constructors use 0 for the context singleton, 1 for the GPS payload, 5 for a
     * Throwable and 11 for a JSONObject, and collectInfo treats 3 specially.
     */
    @JvmField
    val type: Int
    /**
     * Payload whose class depends on the constructor used; a method called on an instance built
     * for another role fails its cast with ClassCastException, or NullPointerException where
     * `value` was left null.
     */
    @JvmField
    var value: Any? = null

    companion object {
        /**
         * Volatile so the second null check in getInstance sees a fully constructed object written
         * by another thread.
         */
        @Volatile
        @JvmField
        var instance: DeviceInfoHolder? = null

        /**
         * Set by the context constructor when monitoring is enabled; while it is null,
         * buildMonitorInfo and getRecordsJson return null.
         */
        @JvmField
        var monitorConfig: MonitorState? = null

        /**
         * Double-checked locking on the class object ensures at most one context constructor run,
         * so looper hooks and the crash state are set up only once through this path.
         */
        @JvmStatic
        fun getInstance(context: Context): DeviceInfoHolder {
            if (instance == null) {
                synchronized(DeviceInfoHolder::class.java) {
                    if (instance == null) {
                        instance = DeviceInfoHolder(context)
                    }
                }
            }
            return instance!!
        }

        @JvmStatic
        fun buildMonitorInfo(curTimestamp: Long): JSONObject? {
            if (monitorConfig == null) return null
            val record = MonitorRecord(0)
            record.tag = monitorConfig!!.tag
            // Elapsed time is relative to the monitor's start; for example startTime 1000 and
            // curTimestamp 1250 give 250.
            record.elapsed = curTimestamp - monitorConfig!!.startTime
            val threadId = monitorConfig!!.threadId

            var cpuTime: Long = 0
            // A negative threadId (the initial -1) skips the native lookup, so cpuTime stays 0.
            if (threadId >= 0L) {
                try {
                    // The native result is multiplied by msPerTick to give milliseconds; any
                    // failure leaves cpuTime at 0.
                    cpuTime = CpuTicks.msPerTick() * NativeImpl.m(threadId)
                } catch (throwable: Throwable) {

                }
            }
            // Reported CPU time is the delta from startCpuTime, so it is measured in the same
            // milliseconds as that stored baseline.
            record.cpuTime = cpuTime - monitorConfig!!.startCpuTime
            record.stage = monitorConfig!!.stage
            return record.toJson()
        }

        /**
         * Builds a JSON array from a snapshot of the record buffer, so records added during
         * iteration are not seen; an exception midway returns whatever was already added.
         */
        @JvmStatic
        fun getRecordsJson(): JSONArray? {
            if (monitorConfig == null) return null
            val recordsJsonArray = JSONArray()
            try {
                val records = monitorConfig!!.records.snapshot()
                var id = 0
                for (record in records) {
                    if (record == null) {
                        continue
                    }
                    // Ids count only non-null records, so a snapshot of [a, null, b] yields ids 1
                    // and 2.
                    id++
                    recordsJsonArray.put(record.toJson().put("id", id))
                }
            } catch (throwable: Throwable) {

            }
            return recordsJsonArray
        }

        /**
         * Reads the counter file into crashCount and passes NativeImpl.f false once the count
         * reaches 2, otherwise true; returns silently if no singleton or crash state exists.
         */
        @JvmStatic
        fun checkNativeCrashState() {
            val holder = instance ?: return
            val state = holder.value as NativeCrashState? ?: return
            val flagFile = state.getFlagFile()
            try {
                // Integer.decode also accepts hex or octal forms, so a file holding "0x2" reads as
                // 2; unparsable text throws NumberFormatException and reaches the last catch.
                state.crashCount = Integer.decode(FileUtils.readFile(flagFile.absolutePath))
                if (state.crashCount >= 2) {
                    NativeImpl.f(false)
                } else {
                    NativeImpl.f(true)
                }
            } catch (e: IOException) {
                // An IOException, such as a missing file on first run, is treated like a zero
                // count.
                NativeImpl.f(true)
            } catch (e: Throwable) {
                // Any other failure, e.g. corrupt contents, deletes the file so the next read hits
                // the IOException branch.
                FileUtils.delete(flagFile)
            }
        }

        /**
         * Writes crashCount plus one to the counter file, overwriting it, only when NativeImpl.c_3
         * is set; the count must have been loaded by checkNativeCrashState first, otherwise the
         * stored default is incremented.
         */
        @JvmStatic
        fun updateCrashCounter() {
            val holder = instance ?: return
            val state = holder.value as NativeCrashState? ?: return
            if (NativeImpl.c_3) {
                try {
                    val flagFile = state.getFlagFile()
                    FileUtils.writeFile((state.crashCount + 1).toString(), flagFile, false)
                } catch (t: Throwable) {
                    FileUtils.logThrowable("NPTH_CATCH", t)
                }
            }
            // The timestamp and flag are updated even when the file write was skipped or failed.
            state.lastUpdateTime = SystemClock.uptimeMillis()
            state.updated = true
        }
    }

    /**
     * Type 11 holds a JSONObject for put; every other type gets ProviderFactory(3).
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            11 -> value = JSONObject()
            else -> value = ProviderFactory(3)
        }
    }

    constructor(type: Int, flag: Boolean) {
        this.type = type
    }

    constructor(v: Any?, type: Int) {
        this.type = type
        value = v
    }

    /**
     * Builds the singleton: type 0 with a NativeCrashState, plus main-looper monitoring when
     * com.apm.insight.g_2.q is set.
     */
    constructor(context: Context) {
        type = 0
        value = NativeCrashState(context)

        if (com.apm.insight.g_2.q) {
            val config = MonitorState(0).apply {
                stage = 0
                status = 0
                thresholdMs = 200
                lastTime = -1L
                startTime = -1L
                threadId = -1
                startCpuTime = -1L
                started = false
            }
            MonitorAttacher(config)
            monitorConfig = config

            // After the 300 ms threshold and 100-entry buffer are set, the listener is created
            // with the finished config so it can reach both.
            if (!config.started) {
                config.started = true
                config.thresholdMs = 300
                val buffer = RecordBuffer(0).apply {
                    items = ArrayList()
                    capacity = 100
                }
                config.records = buffer
                config.dispatchListener = MonitorListener(config)

                // 初始化 Handler Looper Ticker
                if (!LooperDispatcher.initialized) {
                    // The static flag is set first so the block cannot run a second time after
                    // this pass.
                    LooperDispatcher.initialized = true
                    LooperDispatcher.dispatchPrinter = DispatchPrinter(0)

                    // 监听 MainLooper
                    if (!LooperHook.installed) {
                        // Message logging on the main looper can hold only one Printer, so a
                        // multiplexing LooperPrinter is installed instead.
                        LooperHook.installed = true
                        LooperHook.printer = LooperPrinter(0).apply {
                            printers = ArrayList()
                            dispatchers = ArrayList()
                            hasDispatchers = false
                        }
                        var outer: Printer? = null
                        try {
                            // The current printer is read by reflection before it is replaced, so
                            // it can be kept in `printers`; if reflection fails, `outer` stays
                            // null and no prior printer is chained.
                            val loggingField = Class.forName("android.os.Looper").getDeclaredField("mLogging")
                            loggingField.isAccessible = true
                            outer = loggingField[Looper.getMainLooper()] as Printer?
                        } catch (e: Exception) {

                        }

                        if (outer != null) {
                            LooperHook.printer.printers.add(outer)
                        }
                        Looper.getMainLooper().setMessageLogging(LooperHook.printer)
                    }

                    val dispatchPrinter = LooperDispatcher.dispatchPrinter
                    // The contains check keeps the dispatch printer from being registered twice;
                    // hasDispatchers marks that the list is no longer empty.
                    if (dispatchPrinter != null && !LooperHook.printer.dispatchers.contains(dispatchPrinter)) {
                        LooperHook.printer.dispatchers.add(dispatchPrinter)
                        LooperHook.printer.hasDispatchers = true
                    }
                }

                val listener = config.dispatchListener
                val listeners = LooperDispatcher.listeners
                // The shared listener list is locked because it is static and can be touched from
                // other threads.
                synchronized(listeners) {
                    listeners.add(listener)
                }

                DeviceUtils.runAsync(DeviceUtils.createSampler())
            }
        }
    }

    constructor(throwable: Throwable) {
        type = 5
        value = throwable
    }

    constructor(aBoolean: Boolean) {
        type = 11
    }

    constructor(gps: FloatArray, wifiSignal: IntArray) {
        type = 1
        value = gps
    }

    /**
     * Fills the metric with the exception message, or "unknown" when it is null, and with the full
     * stack trace captured through a StringWriter.
     */
    override fun fillParams(jsonObject: JSONObject) {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        (value as Throwable).printStackTrace(pw)
        jsonObject.put("err_underlying_code",
            (value as Throwable).message ?: "unknown"
        )
        jsonObject.put("err_message", sw.toString())
    }

    override fun metricsName(): String {
        return "db_exception"
    }

    override fun eventType(): Int {
        return 7
    }

    override fun isAvailable(context: Context?): Boolean {
        return if (context == null) {
            false
        } else {
            (value as ContextCheck).check(context) as Boolean
        }
    }

    /**
     * Stored sections are JSON with expire_ts and data; expire_ts -1 never expires, a future
     * positive value returns data, and 0, a missing value or a past time removes the entry and
     * returns null.
     */
    fun readCached(section: String): String? {
        (value as SharedPreferences?)?.let { prefs ->
            try {
                prefs.getString(section, null)?.let { cached ->
                    with(JSONObject(cached)) {
                        val expireTs = optLong("expire_ts")
                        // For example, with expire_ts set to now plus 60000 the data is returned;
                        // optString gives an empty string if "data" is absent.
                        if (expireTs == -1L || (expireTs > 0 && System.currentTimeMillis() < expireTs)) {
                            return optString("data")
                        } else {
                            prefs.edit()?.remove(section)?.apply()
                        }
                    }
                }
            } catch (e: Throwable) {

            }
        }
        return null
    }

    /**
     * Creates an EnumMap keyed by the first type argument; the Thread.State cast only satisfies
     * the compiler, because after erasure the map uses whatever enum class was passed.
     */
    override fun construct(): Any? {
        val type = value as Type

        if (type is ParameterizedType) {
            val types = type.actualTypeArguments
            val elementType = types[0]

            if (elementType is Class<*>) {
                // the enum key type is only known at runtime
                @Suppress("UNCHECKED_CAST")
                val elementClass = elementType as Class<Thread.State>
                return EnumMap<Thread.State, Any?>(elementClass)
            } else {
                // A type variable or wildcard argument cannot provide a key class, so both this
                // branch and a non-parameterized type throw JsonIOException.
                throw JsonIOException("Invalid EnumMap type: $type")
            }
        }
        throw JsonIOException("Invalid EnumMap type: $type")
    }

    /**
     * Type 3 summarizes AppConfigState settings from preferences; every other type reports ids
     * from a SessionInfoSource, and any exception returns the object as filled so far.
     */
    override fun collectInfo(): JSONObject? {
        return when (type) {
            3 -> {
                (value as AppConfigState).run {
                    val jsonObject = JSONObject()
                    val subObject = JSONObject()
                    try {
                        jsonObject.put("appId", this.initConfig.appId)
                        // Positive intervals become text such as 30000 turning into "30000ms";
                        // zero or unset become "--".
                        subObject.put("后台会话时长",
                            prefs.getLong("session_interval", 0L).takeIf { it > 0 }?.let { "${it}ms" } ?: "--"
                        )
                        subObject.put("事件上报周期",
                            prefs.getLong("batch_event_interval", 0L)
                                .takeIf { it > 0 }
                                ?.let { "${it}ms" } ?: "--"
                        )
                        subObject.put("AB实验更新周期",
                            prefs.getLong("abtest_fetch_interval", 0L)
                                .takeIf { it > 0 }
                                ?.let { "${it}ms" } ?: "--"
                        )
                        subObject.put("全埋点开关", prefs.getBoolean("bav_log_collect", false))
                        subObject.put("AB实验开关", prefs.getBoolean("bav_ab_config", false))
                        subObject.put("实时埋点事件", prefs.getString("real_time_events", "[]"))
                        subObject.put("禁止采集手机详情",
                            prefs.getBoolean("forbid_report_phone_detail_info", false)
                        )
                        subObject.put("服务端配置更新周期",
                            prefs.getLong("fetch_interval", 0L).takeIf { it > 0 }?.let { "${it}ms" } ?: "--"
                        )
                        subObject.put("禁止内部监控开关",
                            prefs.getBoolean("applog_disable_monitor", false)
                        )
                        // A stored count of 20 gives "20" plus the suffix; the default -1 gives
                        // "--" plus the suffix.
                        subObject.put("事件累计上报数量",
                            (prefs.getInt("batch_event_size", -1)
                                .takeIf { it >= 0 }
                                ?.let { "$it" } ?: "--") + "条"
                        )
                        subObject.put("禁止采集的敏感字段",
                            prefs.getString("sensitive_fields", "--")
                        )
                        subObject.put("服务端黑名单事件", blockedEvents)

                        // The sub-object is attached only here, so an exception before this line
                        // leaves "config" out entirely.
                        jsonObject.put("config", subObject)
                    } catch (throwable: Throwable) {

                    }
                    jsonObject
                }
            }
            else -> {
                JSONObject().also { jsonObject ->
                    try {
                        with(value as SessionInfoSource) {
                            jsonObject.put("appId", this.initConfig.appId)
                            // Missing header fields become empty strings instead of failing.
                            jsonObject.put("did", this.header.optString("device_id", ""))
                            jsonObject.put("bdDid", this.header.optString("bd_did", ""))
                            jsonObject.put("ssid", getSsid())
                            jsonObject.put("installId",
                                this.header.optString("install_id", "")
                            )
                            jsonObject.put("uuid", getUuid())
                            jsonObject.put("uuidType", getUuidType())
                        }
                    } catch (throwable: Throwable) {

                    }
                }
            }
        }
    }

    fun printObject(serializable: Serializable?) {
        (value as PrintWriter).println(serializable)
    }

    /**
     * Only valid for the type 11 instance; a failed put, e.g. a NaN Double that JSONObject
     * rejects, is dropped silently.
     */
    fun put(key: String, obj: Any?) {
        try {
            (value as JSONObject).put(key, obj)
        } catch (exception: Exception) {

        }
    }

    /**
     * Queries the fixed provider with "oaid" as the selection argument; a null cursor returns
     * null, and an empty cursor makes getString throw, so the catch also returns null.
     */
    override fun queryOaid(context: Context): OaidResult? {
        var oaidResult: OaidResult? = null
        var cursor: Cursor? = null
        val uri = Uri.parse("content://com.meizu.flyme.openidsdk/")
        val contentResolver = context.contentResolver
        try {
            cursor = contentResolver.query(
                uri, null, null, arrayOf("oaid"), null
            ) ?: return null

            oaidResult = OaidResult(2)
            if (!cursor.isClosed) {
                cursor.moveToFirst()
                // A missing "value" column leaves id null but still returns the result.
                oaidResult.id = cursor.getColumnIndex("value").takeIf { it >= 0 }?.let {
                    cursor.getString(it)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        } finally {
            cursor?.close()
        }
        return oaidResult
    }

    /**
     * Same query as queryOaid, but tags the result with 1, logs failures through LogManager and
     * closes the cursor quietly.
     */
    override fun loadOaid(context: Context): OaidResult? {
        var oaidResult: OaidResult? = null
        var cursor: Cursor? = null
        val uri = Uri.parse("content://com.meizu.flyme.openidsdk/")
        val contentResolver = context.contentResolver
        try {
            cursor = contentResolver.query(
                uri, null, null, arrayOf("oaid"), null
            ) ?: return null

            oaidResult = OaidResult(1)
            if (!cursor.isClosed) {
                cursor.moveToFirst()
                oaidResult.id = cursor.getColumnIndex("value").takeIf { it >= 0 }?.let {
                    cursor.getString(it)
                }
            }
        } catch (e: Throwable) {
            LogManager.getInstance().log(1, e, "getOaid failed")
            return null
        } finally {
            DeviceUtils.closeQuietly(cursor)
        }
        return oaidResult
    }

    override fun isSupported(context: Context?): Boolean {
        return if (context == null) {
            false
        } else {
            (value as ProviderFactory).check(context) as Boolean
        }
    }

    override fun buildEventJson(): JSONObject {
        return DeviceUtils.eventToJson(this)
    }

    override fun metricsCategory(): String {
        return "data_statistics"
    }

    override fun extraKeys(): List<Any> {
        return emptyList()
    }

    override fun defaultValue(): Any? {
        return 1
    }

    /**
     * Standard binder pattern: an object in the same process is returned directly, otherwise a
     * proxy wraps the remote binder.
     */
    override fun asInterface(iBinder: IBinder?): Any? {
        if (iBinder == null) {
            return null
        }
        // This descriptor must match the interface token written in fetchId, or the remote side
        // rejects the call.
        val localInterface = iBinder.queryLocalInterface("com.coolpad.deviceidsupport.IDeviceIdManager")
        if (localInterface is IDeviceIdManager) {
            return localInterface
        }
        val proxy = DeviceIdManagerProxy(0)
        proxy.remote = iBinder
        return proxy
    }

    /**
     * Adds err_underlying_code as a dimension only when the message is non-empty, matching
     * fillParams, which substitutes "unknown" for a null message.
     */
    override fun dimensionKeys(): List<String>? {
        return if (TextUtils.isEmpty((value as Throwable).message)) {
            DeviceUtils.defaultDimensionKeys()
        } else {
            listOf("metrics_category", "metrics_name", "err_underlying_code")
        }
    }

    /**
     * Sends the caller's package name to the remote service with transaction code 2 and returns
     * the string reply.
     */
    @Throws(RemoteException::class)
    override fun fetchId(obj: Any?): Any? {
        val service = obj as IDeviceIdManager?
        if (service == null) {
            return null
        }
        val packageName: String? = (value as CoolpadIdProvider).context.packageName
        val proxy = service as DeviceIdManagerProxy
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager")
            data.writeString(packageName)
            proxy.remote.transact(2, data, reply, 0)
            // readException must come before readString because the reply starts with an exception
            // header; a remote failure is rethrown here.
            reply.readException()
            return reply.readString()
        } finally {
            // Both parcels go back to the pool whether the call returns or throws.
            reply.recycle()
            data.recycle()
        }
    }

}
