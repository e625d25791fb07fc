/*
 * Logs a view's width, height and isShown under the webTrace tag with a stage label. The values
 * are read only when the task runs, not when it is constructed.
 */
package posting;

import android.util.Log;
import android.view.View;

public final class ViewTask implements Runnable {
   public final View view;
   public final String stage;

   public ViewTask(int label, View view, String stage) {
      this.view = view;
      this.stage = stage;
   }

   @Override
   public final void run() {
      Log.i("webTrace", this.stage + " posted width=" + this.view.getWidth() + " height=" + this.view.getHeight() + " shown=" + this.view.isShown());
   }
}
