/*
 * Global, mutable verification status; it is null until something assigns it.
 */
package app.data

enum class AuthStatus { Unknown }

object Verification {
    var status: AuthStatus? = null
}
