/*
 * Reads a WebScreenModel field chosen by id on each call: ids 1, 8 and 10 give webView, ids 5 and
 * 7 give currentUrl, and any other id gives null.
 */
package callbacks;

import app.viewmodel.WebScreenModel;

import kotlin.jvm.functions.Function0;

public class ModelCallback implements Function0 {
   public final WebScreenModel model;
   public final int id;

   public ModelCallback(WebScreenModel model, int id) {
      this.model = model;
      this.id = id;
   }

   @Override
   public final Object invoke() {
      switch (this.id) {
         case 1:
         case 8:
         case 10:
            return this.model.webView;
         case 5:
         case 7:
            return this.model.currentUrl;
         default:
            return null;
      }
   }
}
