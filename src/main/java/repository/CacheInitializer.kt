/*
 * cache and tracker each keep their own start map, so a startup span and a page of the same name
 * never meet. Both methods lock their instance, so starts and ends from different threads don't
 * interleave in the map, and elapsedRealtime keeps counting through deep sleep.
 */
package repository

import android.os.SystemClock
import com.zm.common.util.LogUtils

/**
 * Start-up timing ([cache]: markStart/markEnd of a named span) and page tracking ([tracker]:
 * pageStart/pageEnd of a page's visible time). Both record and log; nothing leaves the app.
 */
object CacheInitializer {
    val cache = Spans("startup")
    val tracker = Spans("page")

    class Spans internal constructor(private val kind: String) {
        private val started = HashMap<String, Long>()

        @Synchronized
        fun markStart(name: String) {
            // A second start of the same name before its end replaces the earlier time, so the
            // logged span counts from the latest start.
            started[name] = SystemClock.elapsedRealtime()
        }

        /** Ends [name]; an end without a start is ignored. */
        @Synchronized
        fun markEnd(name: String) {
            val start = started.remove(name) ?: return
            val duration = SystemClock.elapsedRealtime() - start
            LogUtils.tag("CacheInitializer").i("$kind $name: $duration ms")
        }

        fun pageStart(name: String) = markStart(name)

        fun pageEnd(name: String) = markEnd(name)
    }
}
