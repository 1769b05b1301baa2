/*
 * Keeps the last 200 lines in a deque guarded by its own lock, so readers get a copy. For example,
 * trackAction("open", listOf("home", null)) records "open|home|null". Nothing survives the
 * process.
 */
package helpers

import com.zm.common.util.LogUtils

/**
 * The app's event tracking: each action is recorded in order (and logged); there is no outside
 * reporting service.
 */
object BigDataReportHelper {
    private const val MAX_EVENTS = 200
    private val events = ArrayDeque<String>()

    /** The last recorded actions, oldest first, as "event|param|param…". */
    val recorded: List<String>
        get() = synchronized(events) { events.toList() }

    @JvmStatic
    fun trackAction(event: String, params: List<String?>) {
        val line = (listOf(event) + params.map { it ?: "null" }).joinToString("|")
        synchronized(events) {
            // At 200 lines the oldest is removed before the new one is added.
            if (events.size == MAX_EVENTS) events.removeFirst()
            events.addLast(line)
        }
        LogUtils.tag("BigDataReport").i(line)
    }
}
