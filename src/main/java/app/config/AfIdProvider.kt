/*
 * Returns the AppsFlyer SDK's UID for this install, possibly null.
 */
package app.config

import android.content.Context
import com.appsflyer.AppsFlyerLib

object AfIdProvider {
    fun getAfId(context: Context): String? = AppsFlyerLib.getInstance().getAppsFlyerUID(context)
}
