package app.device

/**
 * Turns the Looper's dispatch lines into begin and end calls on LooperDispatcher's listeners.
 */
class DispatchPrinter(@JvmField val type: Int) {

    fun dispatch(line: String) {
        // The Looper logs ">>>>> Dispatching" before each message and "<<<<< Finished" after it.
        // Any other line is ignored.
        val begin = line.startsWith(">>>>> Dispatching")
        if (!begin && !line.startsWith("<<<<< Finished")) return
        val listeners = LooperDispatcher.listeners
        // Listeners are called under the list's own lock, so code that adds or removes one must
        // hold that same lock.
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onDispatch(begin, line)
            }
        }
    }
}
