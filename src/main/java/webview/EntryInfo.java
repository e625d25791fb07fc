/*
 * Captures at construction how the web screen was entered and in what condition. It records the
 * launch source and route from the activity intent, the process age, the last top URL, whether the
 * renderer died recently, and the WebView package version. The static savers write the values a
 * later EntryInfo reads back from the web_entry preferences file.
 */
package webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.webkit.WebView;

public final class EntryInfo {
   public final String initialUrl;
   public final String entrySource;
   public final String entryRoute;
   public final String entryRawRoute;
   public final String entryRouteReason;
   public final int entryFlags;
   public final long processAgeMs;
   public final String lastTopUrl;
   public final boolean hasRecentRendererGone;
   public final Long recentRendererGoneAgeMs;
   public final boolean isHighRiskStartup;
   public final String webViewVersion;

   public EntryInfo(Context context, String initialUrl) {
      this.initialUrl = initialUrl;
      // The context must be an Activity, or this cast throws ClassCastException.
      Intent intent = ((Activity) context).getIntent();
      Uri data = intent.getData();
      // A data URI marks a deep link even when the action is MAIN; without data, MAIN means
      // launcher and anything else means other.
      this.entrySource = data != null ? "deeplink" : Intent.ACTION_MAIN.equals(intent.getAction()) ? "launcher" : "other";
      this.entryRawRoute = data != null ? data.toString() : null;
      this.entryRouteReason = data != null ? "intent_data" : null;
      this.entryFlags = intent.getFlags();
      this.entryRoute = Uri.parse(initialUrl).getPath();
      // Both values come from the elapsedRealtime clock, so the difference is the process's age in
      // milliseconds.
      this.processAgeMs = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
      SharedPreferences prefs = prefs(context);
      this.lastTopUrl = prefs.getString("last_top_url", null);
      long rendererGoneAt = prefs.getLong("renderer_gone_at", 0L);
      this.recentRendererGoneAgeMs = rendererGoneAt > 0L ? System.currentTimeMillis() - rendererGoneAt : null;
      // Recent means under 600000 ms: a death saved 4 minutes ago gives 240000 and counts. A
      // stored 0 means no death was recorded.
      this.hasRecentRendererGone = this.recentRendererGoneAgeMs != null && this.recentRendererGoneAgeMs < 10 * 60 * 1000L;
      this.isHighRiskStartup = this.hasRecentRendererGone;
      PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
      // getCurrentWebViewPackage can return null, which is recorded as an empty version.
      this.webViewVersion = webViewPackage != null ? webViewPackage.versionName : "";
   }

   public static void saveLastTopUrl(Context context, String url) {
      prefs(context).edit().putString("last_top_url", url).apply();
   }

   public static void saveRendererGone(Context context) {
      prefs(context).edit().putLong("renderer_gone_at", System.currentTimeMillis()).apply();
   }

   private static SharedPreferences prefs(Context context) {
      return context.getSharedPreferences("web_entry", Context.MODE_PRIVATE);
   }
}
