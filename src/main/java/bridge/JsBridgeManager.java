/*
 * Exposes intercept, clear and exit-confirm calls to page JavaScript through @JavascriptInterface.
 * Each call is forwarded to a handler function held in a public field, so every handler must be
 * assigned before the page calls in. Map results are serialized with JSONObject into strings, a
 * form the JavaScript interface can return to the page.
 */
package bridge;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import navigation.AppNavigator;

import org.json.JSONObject;

public final class JsBridgeManager {
   public AppNavigator navigator;
   public ArrayList callbacks;
   public Function3 interceptHandler;
   public Function0 clearHandler;
   public Function1 confirmExitHandler;

   @JavascriptInterface
   public final String setIntercept(boolean enabled, String message, long timeoutMs) {
      return new JSONObject((Map) this.interceptHandler.invoke(enabled, message, timeoutMs)).toString();
   }

   @JavascriptInterface
   public final String clear() {
      return new JSONObject((Map) this.clearHandler.invoke()).toString();
   }

   @JavascriptInterface
   public final boolean confirmExitApp(String reason) {
      // The handler's result is cast and unboxed, so it must be a non-null Boolean.
      return (Boolean) this.confirmExitHandler.invoke(reason);
   }
}
