/*
 * Helpers shared by the Robolectric tests. They start a loopback backend from campaign rows and
 * point the app at it through the app.api property, launch MainActivity, drive the main looper
 * until a condition holds, and read logged events back as JSON.
 */
package app

import android.os.Looper
import backend.BackendServer
import java.nio.file.Files
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

fun backend(vararg rows: String): BackendServer {
    val table = Files.write(Files.createTempFile("campaigns", ".tsv"), rows.toList())
    // The table file can be deleted at once because the server reads every row in its constructor.
    return BackendServer(table).also { Files.delete(table); System.setProperty("app.api", it.url()) }
}

fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun idleUntil(condition: () -> Boolean) {
    // After 10 s the loop stops and the final assert fails, so a condition that never holds does
    // not hang the test.
    val deadline = System.currentTimeMillis() + 10000
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue(condition())
}

/**
 * Each event is logged under the EventReporter tag as its name, a space, then a JSON object.
 */
fun events(name: String): List<JSONObject> =
    ShadowLog.getLogsForTag("EventReporter").filter { it.msg.startsWith("$name ") }.map { JSONObject(it.msg.substringAfter(' ')) }
