/*
 * Verification screen state that defaults to verified, plus a fixed map from route keys to site
 * paths.
 */
package app.viewmodel

data class ScreenState(val verified: Boolean = true, val verification: VerificationFailure? = null)

data class VerificationFailure(val count: Int, val reason: String)

object RouteTable {
    val routes = mapOf("live" to "/casino/live", "slots" to "/casino/slots")
}
