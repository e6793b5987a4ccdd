package app.device

import android.util.Printer

/**
 * The main Looper's logging printer: hands each line to the earlier printers, then to the dispatchers.
 */
class LooperPrinter(@JvmField val type: Int) : Printer {
    @JvmField
    var printers: ArrayList<Printer> = ArrayList()
    @JvmField
    var dispatchers: ArrayList<DispatchPrinter> = ArrayList()
    @JvmField
    var hasDispatchers: Boolean = false

    override fun println(x: String) {
        // Earlier printers go first, so logging set up before this hook keeps getting every line.
        for (printer in printers) {
            printer.println(x)
        }
        // Neither list is locked, so changing one while a line is printing can throw
        // ConcurrentModificationException.
        if (hasDispatchers) {
            for (dispatcher in dispatchers) {
                dispatcher.dispatch(x)
            }
        }
    }
}
