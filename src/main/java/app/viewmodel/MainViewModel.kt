/*
 * Reports install attribution data to a backend and turns the backend's reply into a navigation
 * URL that the screen observes. On creation, a single coroutine sends the AfId, then the fb_key
 * from channel.json, then the map from channel11.json. Each of the two channel replies goes
 * through updateRoute, which may overwrite routePath, so when both succeed with a path, the
 * channel-map result is the one left. fetchFcmToken runs only when called from outside.
 * Verification failures feed the screen state.
 */
package app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.openvision.come.model.ApiResponse
import com.openvision.come.model.Channel
import com.openvision.come.model.ChannelConfirmRes
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import app.data.AttributionRepository
import app.data.AttributionStore
import app.data.AuthStatus
import app.data.Verification
import app.config.AfIdProvider
import app.config.DomainConfig
import app.core.Locator

private const val TAG = "MainViewModel"

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val _state = MutableStateFlow(ScreenState())
    val stateFlow: StateFlow<ScreenState> = _state.asStateFlow()

    /**
     * Only ever incremented in this class, so each VerificationFailure carries a running count for
     * the lifetime of this ViewModel.
     */
    private var verificationFailures = 0
    var tokenBound = false

    /**
     * Starts empty and receives only absolute https or http URLs built by updateRoute.
     */
    val routePath: MutableStateFlow<String> = MutableStateFlow("")

    init {
        // The three calls run in order and each catches its own exceptions, so one failing report
        // does not stop the later ones.
        viewModelScope.launch {
            bindAfId()
            reportChannel()
            reportChannelMap()
        }
    }

    // Retries with exponential backoff: 1s start, doubled each time, capped at 16s
    suspend fun fetchFcmToken(maxRetries: Int): String {
        // With maxRetries = 6, the waits are 1s, 2s, 4s, 8s and 16s, with none after the last
        // attempt; a seventh wait would still be 16s.
        var currentDelay = 1000L

        repeat(maxRetries) { attempt ->
            try {
                Log.d(TAG, "Fetching FCM Token... Attempt: ${attempt + 1}")
                val token = FirebaseMessaging.getInstance().token.await()

                if (!token.isNullOrEmpty()) {
                    Log.i(TAG, "FCM Token fetched successfully")
                    AttributionStore.fcmToken = token
                    // The send is launched on AttributionStore.scope rather than awaited, so the
                    // token is returned without waiting for the upload.
                    AttributionStore.scope.launch {
                        AttributionRepository.sendFcmToken(token)
                    }
                    // repeat is inline, so this return leaves fetchFcmToken itself, not just the
                    // current attempt.
                    return token
                } else {
                    Log.w(TAG, "FCM Token is null or empty")
                }
            } catch (e: Exception) {
                Log.w(TAG, "Get token failed on attempt ${attempt + 1}: ${e.message}")
            }

            if (attempt < maxRetries - 1) {
                Log.d(TAG, "Waiting ${currentDelay}ms before next retry...")
                delay(currentDelay)
                currentDelay = minOf(currentDelay * 2, 16000L)
            }
        }
        Log.e(TAG, "Failed to get FCM Token after $maxRetries attempts")
        // The empty string signals failure, and so does maxRetries of zero or less, which skips
        // the loop entirely.
        return ""
    }

    private suspend fun bindAfId() {
        try {
            val afId = AfIdProvider.getAfId(getApplication())
            // A null AfId is still reported, as an empty string.
            AttributionRepository.sendAfId(AttributionStore.deviceKey(), afId ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "failed to bind AfId ${e.message}")
        }
    }

    private suspend fun bindFcmToken(token: String) {
        try {
            AttributionRepository.sendFcmToken(token)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "failed to bind FCM token ${e.message}")
        }
    }


    // ========== 渠道上报 ==========

    /** 读 channel.json 拿 fb_key，上报后端 */
    private suspend fun reportChannel() {
        try {
            val json = getApplication<Application>().assets.open("channel.json")
                .bufferedReader()
                .use { it.readText() }

            val type = object : TypeToken<Channel>() {}.type
            val wrapper: Channel = Gson().fromJson(json, type)
            val fbKey = wrapper.fb_key ?: ""
            Log.d(TAG,"fbKey: ${fbKey}")
            // A missing or empty key skips both the network call and any route change.
            if (fbKey.isEmpty()) return

            val response = AttributionRepository.sendChannelKey(fbKey)
            updateRoute(response)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "failed to report channel ${e.message}")
        }
    }

    /** 读 channel11.json 拿渠道 JSON，上报后端 */
    private suspend fun reportChannelMap() {
        try {
            val json = getApplication<Application>().assets.open("channel11.json")
                .bufferedReader()
                .use { it.readText() }

            val type = object : TypeToken<Map<*, *>>() {}.type
            val channelMap: Map<*, *> = Gson().fromJson(json, type)

            val response = AttributionRepository.sendChannelMap(channelMap)
            updateRoute(response)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "failed to report channel ${e.message}")
        }
    }

    private suspend fun updateRoute(response: ApiResponse<ChannelConfirmRes>) {
        val activity = response.data.activity
        val route = RouteTable.routes
        // Example: activity "g_slots_USD" splits into type "g", "slots" and "USD", giving
        // /casino/games/play/slots?currency=USD.
        val routeParts = activity.split("_")
        val activityType = routeParts.getOrNull(0)
        val activityPara1 = routeParts.getOrNull(1)
        val activityPara2 = routeParts.getOrNull(2)

        // The checks run in order: the "g" and "t" prefixes win over a server-supplied routePath,
        // and the table lookup uses the whole activity string. A null result leaves routePath
        // unchanged.
        val path: String? = when {
            activityType == "g" ->
                "/casino/games/play/$activityPara1?currency=$activityPara2"

            activityType == "t" ->
                "/casino/$activityPara1"

            !response.data.routePath.isNullOrEmpty() ->
                response.data.routePath

            else -> route[response.data.activity]
        }

        if (path != null) {
            val absUrl = if (path.startsWith("http://", true) || path.startsWith(
                    "https://",
                    true
                )
            ) {
                path
            } else if (path.startsWith("/")) {

                "https://" + DomainConfig.BASE_HOST + path
            } else {

                "https://" +

                        DomainConfig.BASE_HOST + "/" + path
            }

            routePath.update { absUrl }
        }

        // Saved on every reply, whether or not a path was resolved.
        Locator.store.save("fb_channel_params", response.data.attributionParent)
    }

    fun onHumanVerificationFailed(reason: String) {
        Verification.status = AuthStatus.Unknown
        Log.w(TAG, "human verification failed: $reason")
        verificationFailures += 1
        // Passes false as the first ScreenState field and attaches the failure count and reason.
        _state.update { it.copy(false, verification = VerificationFailure(verificationFailures, reason)) }
    }
}
