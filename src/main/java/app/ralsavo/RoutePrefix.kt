package app.ralsavo

import android.net.IpPrefix
import java.net.InetAddress

/**
 * A route as a text address and prefix length, converted to an [IpPrefix] when used.
 */
data class RoutePrefix(
    val address: String,
    val prefix: Int,
) {
    /**
     * getByName parses an IP literal without a lookup but resolves a hostname.
     */
    fun toIpPrefix(): IpPrefix = IpPrefix(InetAddress.getByName(address), prefix)
}
