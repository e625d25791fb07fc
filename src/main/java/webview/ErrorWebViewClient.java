/*
 * Relays WebView page lifecycle and error events to the functions in WebViewClientCallbacks. Only
 * main-frame failures are passed on, so a broken image or script on the page triggers nothing. SSL
 * errors always cancel the load, and a renderer death is reported with a flag saying whether it
 * hit the current WebView.
 */
package webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import navigation.AppNavigator;

public final class ErrorWebViewClient extends WebViewClient {
   public final WebViewClientCallbacks callbacks;
   public AppNavigator navigator;

   public ErrorWebViewClient(WebViewClientCallbacks callbacks) {
      this.callbacks = callbacks;
   }

   @Override
   public void onPageStarted(WebView view, String url, Bitmap favicon) {
      this.callbacks.onPageStarted.invoke(view, url);
   }

   @Override
   public void onPageFinished(WebView view, String url) {
      this.callbacks.onPageFinished.invoke(view, url);
   }

   @Override
   public void onPageCommitVisible(WebView view, String url) {
      this.callbacks.onPageCommitVisible.invoke(view, url);
   }

   @Override
   public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      if (request.isForMainFrame()) {
         String url = request.getUrl().toString();
         int code = error.getErrorCode();
         this.callbacks.logSnapshot.invoke("mainFrameError", view, "code=" + code);
         // The load-error handler runs before the error callback, so a domain switch or fallback
         // load has already started when the error is reported.
         this.callbacks.handleLoadError.invoke(url, code);
         this.callbacks.onMainFrameLoadError.invoke(url, code, String.valueOf(error.getDescription()));
      }
   }

   @Override
   public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
      if (request.isForMainFrame()) {
         this.callbacks.onMainFrameHttpError.invoke(request.getUrl().toString(), response.getStatusCode());
      }
   }

   @Override
   public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // Cancelling refuses the connection, so the page does not load; the callback only reports
      // the URL and primary error.
      handler.cancel();
      this.callbacks.onSslError.invoke(error.getUrl(), error.getPrimaryError());
   }

   @Override
   public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      this.callbacks.onRenderProcessGone.invoke(view, detail.didCrash(), detail.rendererPriorityAtExit(), view == this.callbacks.currentWebView.invoke());
      // Returning true tells the platform the app handled the renderer's death, so the app process
      // is not killed; the affected WebView can no longer be used.
      return true;
   }
}
