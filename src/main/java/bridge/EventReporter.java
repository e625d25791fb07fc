/*
 * Logs each event name with its JSON properties at info level.
 */
package bridge;

import android.util.Log;

import org.json.JSONObject;

public final class EventReporter {
   public static void report(String event, JSONObject props) {
      Log.i("EventReporter", event + " " + props);
   }
}
