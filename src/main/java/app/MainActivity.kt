/*
 * Shows the web screen in one FrameLayout and drives it from three main-scope coroutines. One
 * swaps in the full-screen custom view or the current WebView whenever the screen state or retry
 * count changes. One rebuilds the WebView for each non-empty route path. One fetches the messaging
 * token. Back presses go to the exit interceptor first, and onDestroy cancels all three
 * coroutines.
 */
package app

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.config.DomainConfig
import app.viewmodel.MainViewModel
import app.viewmodel.WebScreenModel
import app.viewmodel.WebScreenState
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import navigation.AppNavigator
import navigation.RouteMapper

class MainActivity : Activity() {
    lateinit var webScreen: WebScreenModel
    lateinit var viewModel: MainViewModel
    private val scope = MainScope()
    private lateinit var container: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        container = FrameLayout(this)
        setContentView(container)
        webScreen = WebScreenModel(this, "https://" + DomainConfig.BASE_HOST + "/", AppNavigator(), RouteMapper())
        viewModel = MainViewModel(application)
        // The WebView again after each rebuild; the custom view while the page is full screen.
        scope.launch {
            webScreen.screenState.combine(webScreen.retryCountState) { state, _ -> (state as WebScreenState).customView ?: webScreen.webView }
                .collect { show(it) }
        }
        scope.launch {
            // Empty paths are skipped, so a blank value never triggers a rebuild.
            viewModel.routePath.collect { if (it.isNotEmpty()) webScreen.rebuildWebView(it, "route") }
        }
        scope.launch { viewModel.fetchFcmToken(5) }
    }

    private fun show(view: View) {
        if (view.parent === container) return
        (view.parent as? ViewGroup)?.removeView(view)
        container.removeAllViews()
        container.addView(view)
    }

    override fun onBackPressed() {
        if (!webScreen.exitInterceptor.handleBack()) super.onBackPressed()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
