/*
 * Robolectric tests of MainViewModel and the start flow. Each test starts a loopback backend from
 * tab-separated campaign rows, builds the model or the activity, and idles the main looper until
 * the asynchronous reports and route updates arrive. They cover the reports sent at start, how a
 * campaign becomes a route, FCM token retries and the count of failed verifications.
 */
package app

import app.config.DomainConfig
import app.core.Locator
import app.data.*
import app.viewmodel.*
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private val host = "https://" + DomainConfig.BASE_HOST

    @Test
    fun startReportsToTheBackendAndMovesToTheMapRoute() {
        // The cells are key, activity, routePath and attributionParent. The fb_spring row answers
        // the key lookup with g_slot1_USD, the spring_map row answers the map lookup with t_live,
        // and an empty third cell means no routePath.
        val server = backend("fb_spring\tg_slot1_USD\t\tkey", "spring_map\tt_live\t\tmap")
        val activity = launch()
        // The four calls are the attribution id, the FCM token, the key and the map. The live URL
        // shows that the map answer's t_live sets the route, not the key's slot game.
        idleUntil { activity.webScreen.webView.url!!.startsWith("$host/casino/live?traceId=") && server.calls.size == 4 }
        val paths = server.calls.map { it.substringBefore(' ') }
        // The FCM upload is removed first, so only the order of the other three calls is checked.
        assertEquals(listOf("/api/attribution/af-id", "/api/channel/key", "/api/channel/map"), paths - "/api/attribution/fcm-token")
        assertEquals("map", Locator.store.get("fb_channel_params"))
    }

    @Test
    fun routeRules() {
        // Each row is an activity and a routePath. g_slot1_USD becomes a play path with USD as
        // currency. t_live ignores its routePath, and so does a bare live. An unknown activity
        // uses an absolute routePath as it is and puts a relative one, with or without a slash,
        // under the host. none gives an empty route.
        val cases = listOf(
            "g_slot1_USD\t" to "$host/casino/games/play/slot1?currency=USD",
            "t_live\t/ignored" to "$host/casino/live",
            "x\thttps://other.example/a" to "https://other.example/a",
            "x\t/promo" to "$host/promo",
            "x\tpromo" to "$host/promo",
            "live\t" to "$host/casino/live",
            "none\t" to ""
        )
        // Each case gets a new backend and its own last cell p$i, so idleUntil can tell this
        // case's answer from the one before.
        cases.forEachIndexed { i, (row, expected) ->
            backend("fb_spring\t$row\tp$i", "spring_map\t$row\tp$i")
            val model = MainViewModel(RuntimeEnvironment.getApplication())
            idleUntil { Locator.store.get("fb_channel_params") == "p$i" && model.routePath.value == expected }
        }
    }

    @Test
    fun fetchFcmTokenRetriesThenUploads() {
        val server = backend()
        val model = MainViewModel(RuntimeEnvironment.getApplication())
        FirebaseMessaging.failuresToGive = 1
        // With 0 attempts getToken is never called, so the counter stays at 1. With 2 attempts the
        // single failure is used up and the second try gives the token. Two failures against 2
        // attempts give an empty string again.
        assertEquals("", runBlocking { model.fetchFcmToken(0) })
        assertEquals(1, FirebaseMessaging.failuresToGive)
        val token = runBlocking { model.fetchFcmToken(2) }
        assertEquals(token, AttributionStore.fcmToken)
        idleUntil { server.calls.any { it.contains(token) } }
        FirebaseMessaging.failuresToGive = 2
        assertEquals("", runBlocking { model.fetchFcmToken(2) })
    }

    @Test
    fun onHumanVerificationFailedCountsFailures() {
        backend()
        val model = MainViewModel(RuntimeEnvironment.getApplication())
        model.onHumanVerificationFailed("first")
        model.onHumanVerificationFailed("second")
        assertEquals(AuthStatus.Unknown, Verification.status)
        assertFalse(model.stateFlow.value.verified)
        assertEquals(VerificationFailure(2, "second"), model.stateFlow.value.verification)
    }
}
