/*
 * Shared hook state. DispatchPrinter notifies the listeners while holding this list's lock, so
 * changes made under that lock never overlap a notification.
 */
package app.device

object LooperDispatcher {
    @JvmField
    var initialized: Boolean = false
    @JvmField
    var dispatchPrinter: DispatchPrinter? = null
    @JvmField
    val listeners: ArrayList<MonitorListener> = ArrayList()
}
