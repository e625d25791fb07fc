/*
 * Tears down a replaced WebView in a coroutine: it detaches the view, stops loading and destroys
 * it. It then reports a webview_rebuild event with the reason, the target URL and the old
 * instance's identity hash.
 */
package webview

import android.view.ViewGroup
import android.webkit.WebView
import bridge.EventReporter
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import kotlin.coroutines.Continuation

class OldWebViewCleanup(
    private val oldWebView: WebView,
    private val traceProperties: () -> Any?,
    private val reason: String,
    private val targetUrl: String,
    currentWebView: () -> Any?,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        (oldWebView.parent as? ViewGroup)?.removeView(oldWebView)
        oldWebView.stopLoading()
        // destroy comes after removal from the view tree, since a destroyed WebView must not stay
        // attached.
        oldWebView.destroy()
        val props = traceProperties() as JSONObject
        props.put("stage", "old_webview_destroyed")
        props.put("reason", reason)
        props.put("target_url", targetUrl)
        props.put("old_webview_hash", System.identityHashCode(oldWebView))
        EventReporter.report("webview_rebuild", props)
    }
}
