/*
 * Immutable snapshot of the web screen; a non-null customView is shown by MainActivity in place of
 * the WebView.
 */
package app.viewmodel;

import android.view.View;

public final class WebScreenState {
   public final float progress;
   public final boolean loading;
   public final PageStatus status;
   public final boolean switchingDomain;
   public final View customView;

   public WebScreenState(float progress, boolean loading, PageStatus status, boolean switchingDomain, View customView) {
      this.progress = progress;
      this.loading = loading;
      this.status = status;
      this.switchingDomain = switchingDomain;
      this.customView = customView;
   }

   public static WebScreenState copy(WebScreenState state, float progress, boolean loading, PageStatus status, boolean switchingDomain, View customView, int keepMask) {
      // A set bit in keepMask keeps the old field: 1 progress, 2 loading, 4 status, 8
      // switchingDomain, 16 customView. For example, mask 5 keeps progress and status and takes
      // the other three from the arguments.
      return new WebScreenState((keepMask & 1) != 0 ? state.progress : progress, (keepMask & 2) != 0 ? state.loading : loading,
              (keepMask & 4) != 0 ? state.status : status, (keepMask & 8) != 0 ? state.switchingDomain : switchingDomain,
              (keepMask & 16) != 0 ? state.customView : customView);
   }
}
