/*
 * Does the same id-selected model lookup as ModelCallback, under a separate type.
 */
package callbacks;

import app.viewmodel.WebScreenModel;

public final class TrackerCallback extends ModelCallback {
   public TrackerCallback(WebScreenModel model, int id) {
      super(model, id);
   }
}
