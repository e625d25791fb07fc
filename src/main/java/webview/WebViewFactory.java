/*
 * Gathers what building a screen's WebView needs into one holder: the Android context, the
 * navigator, the exit interceptor, the client providers, the page tracker, the entry info and the
 * trace properties. The constructor only stores them. pendingCallbacks is kept by reference, so
 * items the caller adds later are visible through this field.
 */
package webview;

import android.content.Context;

import bridge.NoArgReference;
import bridge.PageTracker;

import callbacks.ModelCallback;

import java.util.ArrayList;

import navigation.AppNavigator;

public final class WebViewFactory {
   public final Context context;
   public final AppNavigator navigator;
   /**
    * This is a raw ArrayList, so nothing checks the type of what goes into it.
    */
   public final ArrayList pendingCallbacks;
   public final ExitInterceptor exitInterceptor;
   public final ModelCallback webViewClientProvider;
   public final ModelCallback chromeClientProvider;
   public final PageTracker pageTracker;
   public final EntryInfo entryInfo;
   public final NoArgReference traceProperties;

   public WebViewFactory(Context context, AppNavigator navigator, ArrayList pendingCallbacks, ExitInterceptor exitInterceptor, ModelCallback webViewClientProvider,
                         ModelCallback chromeClientProvider, PageTracker pageTracker, EntryInfo entryInfo, NoArgReference traceProperties) {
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
