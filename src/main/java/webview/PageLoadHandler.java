/*
 * Picks a recovery for a WebView that still shows nothing at startup. It reaches the URL, the
 * view, the log and every recovery action only through callbacks given to the constructor.
 * loadStarted and loadFinished begin false and are written from outside by the page events, as
 * WebScreenTest shows. checkStartupBlank only reads them, logs a snapshot and calls at most one
 * recovery.
 */
package webview;

import bridge.PageTracker;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineScope;

public final class PageLoadHandler {
   public final Function0 currentUrl;
   public final Function0 currentWebView;
   public final Function3 logSnapshot;
   public final Function1 shouldSwitchDomain;
   public final Function0 switchCurrentDomain;
   public final Function1 onSilentRebuildRequested;
   public final Function2 onWhiteScreenErrorRequested;
   /**
    * Both flags start false, so a check that runs before any page event takes the rebuild branch.
    */
   public boolean loadStarted;
   public boolean loadFinished;

   public PageLoadHandler(CoroutineScope scope, String initialUrl, EntryInfo entryInfo, PageTracker pageTracker, Function0 currentUrl,
                          Function0 currentWebView, Function0 modelCallback, Function3 logSnapshot, Function1 shouldSwitchDomain,
                          Function0 switchCurrentDomain, Function1 onSilentRebuildRequested, Function2 onWhiteScreenErrorRequested) {
      this.currentUrl = currentUrl;
      this.currentWebView = currentWebView;
      this.logSnapshot = logSnapshot;
      this.shouldSwitchDomain = shouldSwitchDomain;
      this.switchCurrentDomain = switchCurrentDomain;
      this.onSilentRebuildRequested = onSilentRebuildRequested;
      this.onWhiteScreenErrorRequested = onWhiteScreenErrorRequested;
   }

   /** The startup blank-screen check: a page that never started is rebuilt, one stuck after starting recovers. */
   public final void checkStartupBlank() {
      String url = (String) this.currentUrl.invoke();
      // The snapshot is logged ahead of the early return, so a check on a finished page still
      // leaves a record.
      this.logSnapshot.invoke("startupBlankCheck", this.currentWebView.invoke(), "started=" + this.loadStarted + " finished=" + this.loadFinished);
      if (this.loadFinished) {
         return;
      }
      if (!this.loadStarted) {
         this.onSilentRebuildRequested.invoke(url);
      } else if ((Boolean) this.shouldSwitchDomain.invoke(url)) {
         this.switchCurrentDomain.invoke();
      } else {
         this.onWhiteScreenErrorRequested.invoke(url, "blank_after_start");
      }
   }
}
