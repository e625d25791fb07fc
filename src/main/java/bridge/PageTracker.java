/*
 * Holds per-page tracking state: the trace ID, the load start time, and one pending job that
 * cancelPendingJob can stop. Events are sent through EventReporter. Each event starts from
 * baseProperties, which reparses the trace properties' string form into a new JSONObject, so
 * adding fields never alters the source.
 */
package bridge;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import org.json.JSONException;
import org.json.JSONObject;

public final class PageTracker {
   public final CoroutineScope scope;
   public final Function0 traceProperties;
   public String traceId;
   public Long loadingStartMs;
   public Job pendingJob;

   public PageTracker(CoroutineScope scope, Function0 traceProperties, Function0 callback) {
      this.scope = scope;
      this.traceProperties = traceProperties;
   }

   public final JSONObject baseProperties() throws JSONException {
      // traceProperties must return something whose toString is a JSON object, or this throws
      // JSONException.
      return new JSONObject(this.traceProperties.invoke().toString());
   }

   public static void track(String event, JSONObject props) {
      EventReporter.report(event, props);
   }

   public final void cancelPendingJob() {
      if (this.pendingJob != null) {
         this.pendingJob.cancel(null);
         // Clearing the field after cancelling makes a second call do nothing.
         this.pendingJob = null;
      }
   }

   public final void trackDomainSwitch(String fromHost, String toHost, String url) throws JSONException {
      JSONObject props = baseProperties();
      props.put("from_host", fromHost);
      props.put("to_host", toHost);
      props.put("url", url);
      props.put("trace_id", this.traceId);
      track("webview_domain_switch", props);
   }
}
