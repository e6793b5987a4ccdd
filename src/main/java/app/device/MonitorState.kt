package app.device

/**
 * What the main-looper monitor knows of the message in flight, and the slow ones it kept.
 */
class MonitorState(@JvmField val type: Int) {
    @JvmField
    var tag: String? = null
    @JvmField
    var stage: Int = 0
    /**
     * 1 while a dispatch is in flight, 0 once its end line is seen.
     */
    @JvmField
    var status: Int = 0
    @JvmField
    var thresholdMs: Long = 0
    @JvmField
    var lastTime: Long = -1L
    @JvmField
    var startTime: Long = -1L
    /**
     * Stays -1 until the sampler sets it, and CPU times read as 0 until then.
     */
    @JvmField
    var threadId: Long = -1L
    @JvmField
    var startCpuTime: Long = -1L
    @JvmField
    var started: Boolean = false
    /**
     * Both are lateinit, so reading either before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var records: RecordBuffer
    lateinit var dispatchListener: MonitorListener
}
