package app.device

import android.os.SystemClock
import applog.CpuTicks
import com.apm.insight.nativecrash.NativeImpl

/**
 * Follows each main-looper dispatch in its MonitorState and keeps a record of the slow ones.
 */
class MonitorListener(@JvmField val state: MonitorState) {

    fun onDispatch(begin: Boolean, line: String) {
        // Uptime, not wall time, so a clock change cannot make elapsed negative or make it jump.
        val now = SystemClock.uptimeMillis()
        if (begin) {
            state.tag = line
            state.startTime = now
            // Read at begin so the end can report only the CPU time spent on this message.
            state.startCpuTime = cpuTime(state.threadId)
            // Counts begun dispatches, so a record shows which one it was.
            state.stage++
            state.status = 1
            return
        }
        // An end with no matching begin is dropped, such as the first end line after the hook goes
        // in mid-message.
        if (state.status != 1) return
        val elapsed = now - state.startTime
        // The test is strictly greater: with thresholdMs 0, any dispatch of 1 ms or more is kept.
        if (elapsed > state.thresholdMs) {
            state.records.add(MonitorRecord(0).apply {
                tag = state.tag
                this.elapsed = elapsed
                cpuTime = cpuTime(state.threadId) - state.startCpuTime
                stage = state.stage
            })
        }
        // Back to idle, so a repeated end line cannot record the same message twice.
        state.status = 0
        state.lastTime = now
    }

    // Like buildMonitorInfo, a negative threadId (not yet given by the sampler) skips the native lookup.
    private fun cpuTime(threadId: Long): Long {
        if (threadId < 0L) return 0
        return try {
            // Ticks times 10 ms, so 25 ticks give 250 ms. Any failure in the native call counts as
            // 0.
            CpuTicks.msPerTick() * NativeImpl.m(threadId)
        } catch (throwable: Throwable) {
            0
        }
    }
}
