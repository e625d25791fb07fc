/*
 * Wraps a private SharedPreferences file as a string store, exposed through a global lateinit slot
 * that throws if read before it is assigned.
 */
package app.core

import android.content.Context

object Locator {
    lateinit var store: KeyValueStore
}

class KeyValueStore(context: Context) {
    private val prefs = context.getSharedPreferences("app_store", Context.MODE_PRIVATE)

    fun save(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun get(key: String): String? = prefs.getString(key, null)
}
