package webview;

import android.content.Context;

public final class WebViewFactory {
   public final Context context;
   public final Object navigator;
   public final Object pendingCallbacks;
   public final Object exitInterceptor;
   public final Object webViewClientProvider;
   public final Object chromeClientProvider;
   public final Object pageTracker;
   public final Object entryInfo;
   public final Object traceProperties;

   public WebViewFactory(Context context, Object navigator, Object pendingCallbacks, Object exitInterceptor, Object webViewClientProvider,
                         Object chromeClientProvider, Object pageTracker, Object entryInfo, Object traceProperties) {
      this.context = context;
      this.navigator = navigator;
      this.pendingCallbacks = pendingCallbacks;
      this.exitInterceptor = exitInterceptor;
      this.webViewClientProvider = webViewClientProvider;
      this.chromeClientProvider = chromeClientProvider;
      this.pageTracker = pageTracker;
      this.entryInfo = entryInfo;
      this.traceProperties = traceProperties;
   }
}
