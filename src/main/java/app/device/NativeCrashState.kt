package app.device

import android.content.Context
import java.io.File

/**
 * The native crash counter, kept in a flag file under the app's own files directory.
 */
class NativeCrashState(context: Context) {
    /**
     * Only the path is fixed here; neither the npth directory nor the file is created.
     */
    private val flagFile = File(context.filesDir, "npth/native_crash_count")
    @JvmField
    var crashCount: Int = 0
    @JvmField
    var lastUpdateTime: Long = 0
    @JvmField
    var updated: Boolean = false

    fun getFlagFile(): File {
        return flagFile
    }
}
