/*
 * Puts the shared key-value store into Locator when the application process starts.
 */
package app

import android.app.Application
import app.core.KeyValueStore
import app.core.Locator

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Locator.store = KeyValueStore(this)
    }
}
