/*
 * Holds attribution state shared across the app: the latest messaging token, an IO scope whose
 * supervisor job keeps one failing child from cancelling the others, and the per-install device
 * key.
 */
package app.data

import app.core.Locator
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AttributionStore {
    @Volatile
    var fcmToken: String? = null

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Made on first use and kept in the store, so it stays the same for this install. */
    fun deviceKey(): String =
        Locator.store.get("device_key") ?: UUID.randomUUID().toString().also { Locator.store.save("device_key", it) }
}
