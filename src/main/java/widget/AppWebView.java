/*
 * A WebView that turns on JavaScript and DOM storage and exposes its own JsBridgeManager to page
 * scripts under the name AppBridge. getJsBridgeManager returns that same instance.
 */
package widget;

import android.content.Context;
import android.webkit.WebView;

import bridge.JsBridgeManager;

public final class AppWebView extends WebView {
   private final JsBridgeManager jsBridgeManager = new JsBridgeManager();

   public AppWebView(Context context) {
      super(context);
      getSettings().setJavaScriptEnabled(true);
      getSettings().setDomStorageEnabled(true);
      addJavascriptInterface(this.jsBridgeManager, "AppBridge");
   }

   public final JsBridgeManager getJsBridgeManager() {
      return this.jsBridgeManager;
   }
}
