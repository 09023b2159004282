// Stand-in for libbox's PlatformInterface and the tun option types it is handed.
package io.nekohasekai.libbox

interface PlatformInterface {
    fun usePlatformAutoDetectInterfaceControl(): Boolean
    fun openTun(options: TunOptions): Int
}

interface StringIterator {
    fun hasNext(): Boolean
    fun next(): String
}

interface RoutePrefixIterator {
    fun hasNext(): Boolean
    fun next(): RoutePrefix
}

class RoutePrefix(private val address: String, private val prefix: Int) {
    fun address() = address
    fun prefix() = prefix
}

class TunOptions(
    private val mtu: Int,
    val autoRoute: Boolean,
    private val inet4: List<RoutePrefix>,
    private val inet6: List<RoutePrefix>,
    private val includePackages: List<String>,
) {
    fun getMTU() = mtu
    fun getInet4Address(): RoutePrefixIterator = prefixes(inet4)
    fun getInet6Address(): RoutePrefixIterator = prefixes(inet6)
    fun getIncludePackage(): StringIterator = object : StringIterator {
        var i = 0
        override fun hasNext() = i < includePackages.size
        override fun next() = includePackages[i++]
    }

    private fun prefixes(list: List<RoutePrefix>) = object : RoutePrefixIterator {
        var i = 0
        override fun hasNext() = i < list.size
        override fun next() = list[i++]
    }
}
