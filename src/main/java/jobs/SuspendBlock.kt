/*
 * A delayed check run as a coroutine body; cancelling its job during the wait skips the check.
 */
package jobs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation
import webview.PageLoadHandler

/** Runs the load handler's startup blank check 3500 ms after it is launched. */
class SuspendBlock(
    private val loadHandler: PageLoadHandler?,
    completion: Continuation<*>?,
    label: Int
) : suspend (CoroutineScope) -> Unit {

    /**
     * This constructor leaves the handler null, so the block waits 3500 ms and then does nothing.
     */
    constructor(label: Int, completion: Continuation<*>?) : this(null, completion, label)

    override suspend fun invoke(scope: CoroutineScope) {
        delay(3500L)
        loadHandler?.checkStartupBlank()
    }
}
