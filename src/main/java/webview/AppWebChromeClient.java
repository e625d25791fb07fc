/*
 * Forwards WebView progress and full-screen custom view show and hide events to the matching
 * functions in ChromeClientCallbacks. Progress arrives as an int from 0 to 100, and the platform
 * delivers these events on the UI thread.
 */
package webview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class AppWebChromeClient extends WebChromeClient {
   public final ChromeClientCallbacks callbacks;

   public AppWebChromeClient(ChromeClientCallbacks callbacks) {
      this.callbacks = callbacks;
   }

   @Override
   public void onProgressChanged(WebView view, int newProgress) {
      this.callbacks.onProgressChanged.invoke(newProgress);
   }

   @Override
   public void onShowCustomView(View view, CustomViewCallback callback) {
      this.callbacks.onShowCustomView.invoke(view, callback);
   }

   @Override
   public void onHideCustomView() {
      this.callbacks.onHideCustomView.invoke();
   }
}
