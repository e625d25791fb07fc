// The host's part of the start command: Robolectric stands in for the Android device. Starts the backend
// stand-in with the campaign table -Dapp.campaigns, launches MainActivity for -Dapp.seconds of device time,
// printing what it logs, then the URL that the WebView loads.
package host;

import android.os.Looper;

import app.MainActivity;

import backend.BackendServer;

import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
   @Test
   public void start() throws Exception {
      BackendServer backend = new BackendServer(Path.of(System.getProperty("app.campaigns", "stubs/campaigns.tsv")));
      System.setProperty("app.api", backend.url());
      ShadowLog.stream = System.out;
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      for (int step = 0; step < Integer.getInteger("app.seconds", 20) * 10; step++) {
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
         Thread.sleep(20);
      }
      System.out.println("route: " + activity.viewModel.getRoutePath().getValue());
      System.out.println("WebView loads: " + activity.webScreen.webView.getUrl());
   }
}
