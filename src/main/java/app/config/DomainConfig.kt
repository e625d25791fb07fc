/*
 * Hosts come from the app.hosts property, split on commas and trimmed. BASE_HOST starts at the
 * first host and can change, and API_URL follows it unless app.api is set.
 */
package app.config

object DomainConfig {
    @JvmField
    val HOSTS: List<String> = System.getProperty("app.hosts", "example.com,example.org").split(",").map { it.trim() }

    @JvmField
    var BASE_HOST: String = HOSTS[0]

    @JvmStatic
    val API_URL: String
        get() = System.getProperty("app.api") ?: "https://$BASE_HOST"

    @JvmStatic
    val FALLBACK_URL: String
        get() = System.getProperty("app.fallback", "")
}
