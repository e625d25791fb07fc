/*
 * Sends attribution data to the API as JSON POST requests: the AppsFlyer ID, the FCM token, and a
 * channel key or channel map. The channel key and map replies are parsed into an ApiResponse of
 * ChannelConfirmRes. Every call goes through one post helper that runs on the IO dispatcher. The
 * helper builds the URL from the current API_URL, so a host switch applies to the next request.
 */
package app.data

import app.config.DomainConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.openvision.come.model.ApiResponse
import com.openvision.come.model.ChannelConfirmRes
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AttributionRepository {
    private val gson = Gson()
    /**
     * The TypeToken keeps the generic argument, so Gson builds a ChannelConfirmRes inside
     * ApiResponse instead of a raw map.
     */
    private val confirmType = object : TypeToken<ApiResponse<ChannelConfirmRes>>() {}.type

    suspend fun sendAfId(deviceKey: String, afId: String) {
        post("/api/attribution/af-id", mapOf("deviceKey" to deviceKey, "afId" to afId))
    }

    suspend fun sendFcmToken(token: String) {
        post("/api/attribution/fcm-token", mapOf("deviceKey" to AttributionStore.deviceKey(), "fcmToken" to token))
    }

    suspend fun sendChannelKey(fbKey: String): ApiResponse<ChannelConfirmRes> =
        gson.fromJson(post("/api/channel/key", mapOf("deviceKey" to AttributionStore.deviceKey(), "fbKey" to fbKey)), confirmType)

    suspend fun sendChannelMap(channelMap: Map<*, *>): ApiResponse<ChannelConfirmRes> =
        gson.fromJson(post("/api/channel/map", channelMap), confirmType)

    private suspend fun post(path: String, body: Any): String = withContext(Dispatchers.IO) {
        val connection = URL(DomainConfig.API_URL + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
            // Any status outside 200–299, for example a 404 from /api/channel/key, becomes an
            // IOException naming the path and code, and the body is not read.
            if (connection.responseCode !in 200..299) throw IOException("$path answered ${connection.responseCode}")
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // The finally block disconnects on success and on every thrown error alike.
            connection.disconnect()
        }
    }
}
