/*
 * Decides what the back button does: go back in WebView history first, then honour an interception
 * the page set with a message and timeout, and otherwise leave it to the default. setIntercept and
 * clear return the resulting state as an insertion-ordered map.
 */
package webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

public final class ExitInterceptor {
   public final Context context;
   public final Function0 currentWebView;
   public boolean intercept;
   public String message;
   public long expiresAt;

   public ExitInterceptor(Context context, CoroutineScope scope, Function0 currentWebView) {
      this.context = context;
      this.currentWebView = currentWebView;
   }

   public final Map setIntercept(boolean enabled, String message, Long timeoutMs) {
      this.intercept = enabled;
      this.message = message;
      // Expiry is an absolute wall-clock time: timeoutMs 3000 set at time T blocks back presses
      // until T+3000.
      this.expiresAt = System.currentTimeMillis() + timeoutMs;
      return state();
   }

   public final Map clear() {
      this.intercept = false;
      this.message = null;
      this.expiresAt = 0L;
      return state();
   }

   /**
    * Finishes the activity whatever the reason and always reports true.
    */
   public final boolean confirmExitApp(String reason) {
      ((Activity) this.context).finish();
      return true;
   }

   public final boolean handleBack() {
      WebView view = (WebView) this.currentWebView.invoke();
      if (view.canGoBack()) {
         view.goBack();
         return true;
      }
      // A disabled or expired interception falls through to false, so the activity handles back
      // normally.
      if (this.intercept && System.currentTimeMillis() < this.expiresAt) {
         Toast.makeText(this.context, this.message, Toast.LENGTH_SHORT).show();
         return true;
      }
      return false;
   }

   private Map state() {
      Map<String, Object> state = new LinkedHashMap<>();
      state.put("intercept", this.intercept);
      state.put("message", this.message);
      state.put("expiresAt", this.expiresAt);
      return state;
   }
}
