package app.device

/**
 * Keeps the latest records, at most capacity of them; the oldest goes first.
 */
class RecordBuffer(@JvmField val type: Int) {
    @JvmField
    var items: ArrayList<MonitorRecord?> = ArrayList()
    /**
     * At the default 0 nothing is kept, because each added record is removed straight away.
     */
    @JvmField
    var capacity: Int = 0

    fun add(record: MonitorRecord?) {
        synchronized(this) {
            items.add(record)
            // A loop rather than one removal, so a lowered capacity is trimmed on the next add.
            // With capacity 3 holding a, b, c, adding d leaves b, c, d.
            while (items.size > capacity) {
                items.removeAt(0)
            }
        }
    }

    fun snapshot(): List<MonitorRecord?> {
        synchronized(this) {
            // Returns a copy, so callers can iterate it while the monitor keeps adding.
            return ArrayList(items)
        }
    }
}
