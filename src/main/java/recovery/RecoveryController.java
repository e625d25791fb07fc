/*
 * Keeps a scope, a callback array and at most one pending recovery job. reset cancels that job and
 * empties the slot, so a second call does nothing.
 */
package recovery;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

public final class RecoveryController {
   public final CoroutineScope scope;
   public final Function0[] callbacks;
   public Job pendingJob;

   public RecoveryController(CoroutineScope scope, Function0... callbacks) {
      this.scope = scope;
      this.callbacks = callbacks;
   }

   public final void reset() {
      if (this.pendingJob != null) {
         this.pendingJob.cancel(null);
         this.pendingJob = null;
      }
   }
}
