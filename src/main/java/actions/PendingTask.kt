/*
 * Waits 15 seconds in a coroutine, then reports webview_page_timeout with the tracker's base
 * properties, the tracked URL and its current trace ID.
 */
package actions

import bridge.PageTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation

/** Tracks the page as timed out when it has not finished 15 s after loading started. */
class PendingTask(
    private val tracker: PageTracker,
    private val trackUrl: String,
    completion: Continuation<*>?,
    label: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Cancelling the job running this block during the delay skips the report entirely.
        delay(15000L)
        val props = tracker.baseProperties()
        props.put("url", trackUrl)
        props.put("trace_id", tracker.traceId)
        PageTracker.track("webview_page_timeout", props)
    }
}
