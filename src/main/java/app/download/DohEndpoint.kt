package app.download

/**
 * Pairs a DoH query URL with the known IP addresses of its host.
 */
data class DohEndpoint(
    val host: String,   // host name
    val url: String,    // DoH query URL
    val ips: List<String>  // IP addresses of the host
)
