/*
 * Picks a recovery when a main-frame load fails. It first moves to the next host in the list, else
 * loads the fallback URL once, else shows a network or generic error depending on the error code.
 * The host list, fallback and current URL are read through functions on each call, so they reflect
 * current values.
 */
package webview;

import android.net.Uri;
import android.webkit.WebViewClient;

import app.config.DomainConfig;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineScope;

public final class DomainSwitcher {
   public final Function0 hosts;
   public final Function0 fallbackUrl;
   public final Function0 currentUrl;
   public final Function1 loadFallbackUrl;
   public final Function0 showDomainSwitchLoading;
   public final Function0 showUnknownLoadError;
   public final Function0 showNetworkError;
   public final Function3 trackDomainSwitch;
   public final Function1 rebuildForDomainSwitch;
   public boolean fallbackLoaded;

   public DomainSwitcher(CoroutineScope scope, Function0 hosts, Function0 fallbackUrl, Function0 currentUrl, Function2 delayBlock,
                         Function3 logSnapshot, Function1 loadFallbackUrl, Function0 showDomainSwitchLoading, Function0 showUnknownLoadError,
                         Function0 showNetworkError, Function3 trackDomainSwitch, Function1 rebuildForDomainSwitch) {
      this.hosts = hosts;
      this.fallbackUrl = fallbackUrl;
      this.currentUrl = currentUrl;
      this.loadFallbackUrl = loadFallbackUrl;
      this.showDomainSwitchLoading = showDomainSwitchLoading;
      this.showUnknownLoadError = showUnknownLoadError;
      this.showNetworkError = showNetworkError;
      this.trackDomainSwitch = trackDomainSwitch;
      this.rebuildForDomainSwitch = rebuildForDomainSwitch;
   }

   /** True when the URL is on the host in use and another host follows that one. */
   public final boolean shouldSwitchDomainForFailedUrl(String url) {
      List hostList = (List) this.hosts.invoke();
      int index = hostList.indexOf(DomainConfig.BASE_HOST);
      // A URL on any other host, such as a fallback page, never switches, and on the last host the
      // index check fails, so switching stops there.
      return DomainConfig.BASE_HOST.equals(Uri.parse(url).getHost()) && index >= 0 && index + 1 < hostList.size();
   }

   public final void switchCurrentDomain() {
      List hostList = (List) this.hosts.invoke();
      String fromHost = DomainConfig.BASE_HOST;
      // This assumes shouldSwitchDomainForFailedUrl returned true, so a next host exists. For
      // example, hosts [example.com, example.org] with base example.com picks example.org.
      String toHost = (String) hostList.get(hostList.indexOf(fromHost) + 1);
      // BASE_HOST is global, so API_URL and later failure checks use the new host at once.
      DomainConfig.BASE_HOST = toHost;
      this.showDomainSwitchLoading.invoke();
      String url = (String) this.currentUrl.invoke();
      this.trackDomainSwitch.invoke(fromHost, toHost, url);
      this.rebuildForDomainSwitch.invoke(Uri.parse(url).buildUpon().authority(toHost).build().toString());
   }

   public final void handleLoadError(String url, int code) {
      String fallback = (String) this.fallbackUrl.invoke();
      if (shouldSwitchDomainForFailedUrl(url)) {
         switchCurrentDomain();
      } else if (!fallback.isEmpty() && !this.fallbackLoaded) {
         // The flag is set here and nowhere else, so the fallback is tried at most once per
         // switcher.
         this.fallbackLoaded = true;
         this.loadFallbackUrl.invoke(fallback);
      } else if (code == WebViewClient.ERROR_HOST_LOOKUP || code == WebViewClient.ERROR_CONNECT || code == WebViewClient.ERROR_TIMEOUT) {
         this.showNetworkError.invoke();
      } else {
         this.showUnknownLoadError.invoke();
      }
   }
}
