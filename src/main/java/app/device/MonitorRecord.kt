/*
 * One slow main-looper dispatch as MonitorListener records it: the dispatch line, wall and CPU
 * milliseconds, and stage count. toJson writes these under fixed keys, and a null tag leaves its
 * key out.
 */
package app.device

import org.json.JSONObject

class MonitorRecord(@JvmField val type: Int) {
    @JvmField
    var tag: String? = null
    @JvmField
    var elapsed: Long = 0
    @JvmField
    var cpuTime: Long = 0
    @JvmField
    var stage: Int = 0

    fun toJson(): JSONObject {
        return JSONObject()
            .put("tag", tag)
            .put("elapsed", elapsed)
            .put("cpu_time", cpuTime)
            .put("stage", stage)
    }
}
