/*
 * Holds every hook a WebView client needs as final function fields, and the constructor only
 * stores them. Each Function0 is used as a supplier of the current value, and the error hooks take
 * two to four arguments. The function types are raw and nothing checks for null, so a wrong
 * argument order or a missing hook only shows up when that hook is invoked.
 */
package webview;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

public final class WebViewClientCallbacks {
   public final Function0 currentWebView;
   public final Function0 modelCallback;
   public final Function3 logSnapshot;
   public final Function2 onPageStarted;
   public final Function2 onPageFinished;
   public final Function2 onPageCommitVisible;
   public final Function2 handleLoadError;
   public final Function3 onMainFrameLoadError;
   public final Function2 onMainFrameHttpError;
   public final Function2 onSslError;
   /**
    * This hook takes four arguments, the most of any here; the raw Function4 lets the compiler
    * check neither their order nor their types, so every caller must pass them in the order the
    * handler expects.
    */
   public final Function4 onRenderProcessGone;

   public WebViewClientCallbacks(Function0 currentWebView, Function0 modelCallback, Function3 logSnapshot, Function2 onPageStarted,
                                 Function2 onPageFinished, Function2 onPageCommitVisible, Function2 handleLoadError,
                                 Function3 onMainFrameLoadError, Function2 onMainFrameHttpError, Function2 onSslError,
                                 Function4 onRenderProcessGone) {
      this.currentWebView = currentWebView;
      this.modelCallback = modelCallback;
      this.logSnapshot = logSnapshot;
      this.onPageStarted = onPageStarted;
      this.onPageFinished = onPageFinished;
      this.onPageCommitVisible = onPageCommitVisible;
      this.handleLoadError = handleLoadError;
      this.onMainFrameLoadError = onMainFrameLoadError;
      this.onMainFrameHttpError = onMainFrameHttpError;
      this.onSslError = onSslError;
      this.onRenderProcessGone = onRenderProcessGone;
   }
}
