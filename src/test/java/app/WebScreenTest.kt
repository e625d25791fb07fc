/*
 * Robolectric tests of the web screen. Before each test, a fresh MainActivity is launched against
 * an empty backend on the first host. The tests then drive WebScreenModel through its chrome and
 * error clients and read WebScreenState and the logged events. They cover URL building with trace
 * ids, load timing, rebuilds, full-screen video, progress and timeouts, the recovery chain on load
 * errors, the startup blank guard and the JavaScript exit intercept.
 */
package app

import android.net.Uri
import android.net.http.*
import android.os.Looper
import android.view.View
import android.webkit.*
import app.config.DomainConfig
import app.viewmodel.*
import bridge.JsBridgeManager
import java.lang.reflect.Proxy
import java.time.Duration
import navigation.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import webview.EntryInfo

@RunWith(RobolectricTestRunner::class)
class WebScreenTest {
    private lateinit var activity: MainActivity
    private lateinit var model: WebScreenModel
    /**
     * The state is read again on every access, so each assertion sees the latest value.
     */
    private val state get() = model.screenState.value as WebScreenState

    @Before
    fun start() {
        backend()
        // BASE_HOST is static and the error test moves it to another host, so each test resets it
        // to the first host.
        DomainConfig.BASE_HOST = DomainConfig.HOSTS[0]
        activity = launch()
        model = activity.webScreen
    }

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Only isForMainFrame, which always returns true, and getUrl give usable answers; every other
     * method also returns the parsed Uri.
     */
    private fun request(url: String) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
        if (method.name == "isForMainFrame") true else Uri.parse(url)
    } as WebResourceRequest

    /**
     * Error code -2 is WebViewClient.ERROR_HOST_LOOKUP and -1 is ERROR_UNKNOWN; they lead to
     * different statuses later in this class.
     */
    private fun mainFrameError(url: String, code: Int) = model.errorClient.onReceivedError(model.webView, request(url), object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription() = "failed"
    })

    @Test
    fun createWebViewLoadsWithAFreshTraceIdAndKeepsTheFragment() {
        // Example: the spaces are trimmed and https is added. The empty pair from && is dropped
        // and the old traceId is replaced by the tracker's. The fragment #top?x is kept unchanged.
        val view = model.createWebView(" example.com/p?a=1&&traceId=old&#top?x ")
        assertEquals("https://example.com/p?a=1&traceId=${model.pageTracker.traceId}#top?x", view.url)
        assertEquals(view.url, model.currentUrl)
        // Only stages with reason rebuild are compared, which leaves out the lifecycle events from
        // the launch in start.
        assertEquals(listOf("create_start", "native_webview_created", "load_url_before", "load_url_after"),
            events("webview_instance_lifecycle").filter { it.getString("reason") == "rebuild" }.map { it.getString("stage") })
    }

    @Test
    fun trackLoadingDurationIsSentOnceAndNeverNegative() {
        model.trackLoadingDuration(true)
        model.trackLoadingDuration(true)
        // A start time 60 s in the future makes the elapsed time negative, and it is reported as
        // 0.0. Of the two calls with true, only one produces a page view.
        model.pageTracker.loadingStartMs = System.currentTimeMillis() + 60000
        model.trackLoadingDuration(false)
        model.trackLoadingDuration(false)
        assertEquals(1, events("loading_page_view").size)
        assertEquals(listOf(0.0), events("loading_page_duration").map { it.getDouble("stay_duration") })
    }

    @Test
    fun rebuildWebViewReplacesAndDestroysTheOldView() {
        val old = model.webView
        model.rebuildWebView("https://example.com/next", "test")
        idleFor(10)
        assertEquals(1, model.retryCountState.value)
        assertTrue(model.webView !== old && model.webView.isShown && old.parent == null)
        // The three stages run in this order: the new view is created before the old one is
        // destroyed.
        assertEquals(listOf("requested", "new_webview_created", "old_webview_destroyed"), events("webview_rebuild").map { it.getString("stage") })
    }

    @Test
    fun fullScreenViewIsShownAndHidden() {
        var hidden = 0
        val callback = WebChromeClient.CustomViewCallback { hidden++ }
        val video = View(activity)
        val initial = state
        model.hideFullScreenCustomView(true)
        // Hiding when nothing is shown leaves the same state object in place.
        assertSame(initial, state)
        model.chromeClient.onShowCustomView(video, callback)
        idleFor(10)
        assertTrue(state.customView === video && video.isShown)
        model.chromeClient.onHideCustomView()
        // onHideCustomView clears the view without calling the callback;
        // hideFullScreenCustomView(true) does call it, which brings hidden to 1.
        assertTrue(state.customView == null && hidden == 0)
        model.chromeClient.onShowCustomView(video, callback)
        model.hideFullScreenCustomView(true)
        assertEquals(1, hidden)
    }

    @Test
    fun pageEventsChangeTheStateAndAnUnfinishedPageTimesOut() {
        // 15 s of looper time with no page events logs exactly one page timeout.
        idleFor(15000)
        assertEquals(1, events("webview_page_timeout").size)
        val view = model.webView
        model.chromeClient.onProgressChanged(view, 40)
        assertEquals(0.4f, state.progress)
        model.errorClient.onPageStarted(view, view.url, null)
        assertTrue(state.loading && state.status == PageStatus.LOADING && model.loadHandler.loadStarted)
        model.errorClient.onPageFinished(view, view.url)
        assertTrue(!state.loading && state.status == PageStatus.LOADED && model.loadHandler.loadFinished)
        // A finished page clears the tracker's pending job and logs one loading duration.
        assertTrue(model.pageTracker.pendingJob == null && events("loading_page_duration").size == 1)
    }

    @Test
    fun loadErrorsSwitchHostThenFallBackOnceThenShowErrorsAndAGoneRendererRebuilds() {
        System.setProperty("app.fallback", "https://fallback.example/")
        // A host lookup failure on the first host switches BASE_HOST to example.org and reloads
        // with a new traceId. A second failure then goes to the URL in app.fallback.
        mainFrameError("https://example.com/?traceId=1", -2)
        assertEquals("example.org", DomainConfig.BASE_HOST)
        assertTrue(state.switchingDomain && model.webView.url!!.startsWith("https://example.org/?traceId="))
        assertEquals(1, events("webview_domain_switch").size)
        mainFrameError(model.webView.url!!, -2)
        assertEquals("https://fallback.example/", model.webView.url)
        System.clearProperty("app.fallback")
        // The next failure, now on the fallback URL, ends in NETWORK_ERROR instead of another
        // switch; an ERROR_UNKNOWN then gives LOAD_ERROR.
        mainFrameError("https://fallback.example/", -2)
        assertEquals(PageStatus.NETWORK_ERROR, state.status)
        mainFrameError("https://fallback.example/", -1)
        assertEquals(PageStatus.LOAD_ERROR, state.status)
        var cancelled = false
        model.errorClient.onReceivedHttpError(model.webView, request("https://example.org/"), WebResourceResponse("text/html", "utf-8", 500, "Error", null, null))
        model.errorClient.onReceivedSslError(model.webView, object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }, SslError(SslError.SSL_UNTRUSTED, null as SslCertificate?, "https://example.org/"))
        // The SSL error is cancelled, and the HTTP 500 and the SSL error are each logged once.
        assertTrue(cancelled && events("webview_ssl_error").size == 1 && events("webview_http_error").size == 1)
        model.errorClient.onRenderProcessGone(model.webView, object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        })
        assertEquals(2, model.retryCountState.value)
        // The gone renderer leaves the retry count at 2 and records the crash, so a new EntryInfo
        // reports hasRecentRendererGone.
        assertTrue(EntryInfo(activity, "https://example.com/").hasRecentRendererGone)
    }

    @Test
    fun startupBlankGuardRebuildsAPageThatNeverStartedButSkipsARecoveredUrl() {
        EntryInfo.saveRendererGone(activity)
        val risky = launch().webScreen
        // After a recorded renderer crash, 3.5 s of looper time lets the startup guard rebuild the
        // page with _wr=1 in its URL.
        idleFor(3500)
        assertTrue(risky.webView.url!!.contains("_wr=1"))
        val recovered = WebScreenModel(activity, "https://example.com/?_wr=1", AppNavigator(), RouteMapper())
        idleFor(3500)
        // A URL that already carries _wr=1 is not rebuilt again, so its WebView is created only
        // once.
        assertEquals(1, recovered.webViewCreateCount)
    }

    @Test
    fun javascriptBridgeSetsClearsAndConfirmsTheExitIntercept() {
        // This is the same bridge object that AppWebView registers as AppBridge.
        val bridge = shadowOf(model.webView).getJavascriptInterface("AppBridge") as JsBridgeManager
        assertTrue(JSONObject(bridge.setIntercept(true, "Press again to leave", 60000)).getBoolean("intercept"))
        // With the intercept set, a back press shows the toast text and the activity stays open;
        // after clear, the next press finishes it.
        activity.onBackPressed()
        assertEquals("Press again to leave", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertFalse(JSONObject(bridge.clear()).getBoolean("intercept"))
        activity.onBackPressed()
        assertTrue(activity.isFinishing && bridge.confirmExitApp("user"))
    }
}
