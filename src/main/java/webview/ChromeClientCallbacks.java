/*
 * Immutable bundle of the functions AppWebChromeClient calls: progress, custom view show and hide,
 * and a three-argument snapshot logger. The show callback receives both the full-screen view and
 * the platform's CustomViewCallback for that view.
 */
package webview;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ChromeClientCallbacks {
   public final Function3 logSnapshot;
   public final Function1 onProgressChanged;
   public final Function2 onShowCustomView;
   public final Function0 onHideCustomView;

   public ChromeClientCallbacks(Function3 logSnapshot, Function1 onProgressChanged, Function2 onShowCustomView, Function0 onHideCustomView) {
      this.logSnapshot = logSnapshot;
      this.onProgressChanged = onProgressChanged;
      this.onShowCustomView = onShowCustomView;
      this.onHideCustomView = onHideCustomView;
   }
}
