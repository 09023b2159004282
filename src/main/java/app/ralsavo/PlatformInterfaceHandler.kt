/*
 * Serves reflective calls made through a dynamic proxy: each call is routed by method name to a
 * branch that builds its return value, often through RalsaVoRuntime helpers that create
 * native-side objects and fill their setters. The handler's mode picks one of two call sets: mode
 * 0 covers service stop, debug logging and system proxy status, while any other mode covers socket
 * protection, tunnel creation, interface listing, connection owners and notifications. Both share
 * state held by the runtime: its context, its optional VpnService, its closing flag and its
 * current underlying network. Any name with no branch falls back to a default value for the
 * method's declared return type.
 */
package app.ralsavo

import android.net.ConnectivityManager
import android.net.IpPrefix
import android.net.Network
import android.net.ProxyInfo
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.system.OsConstants
import android.util.Log
import app.download.ChineseText
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Collections
import kotlin.math.absoluteValue

/**
 * One instance backs one proxy; the mode is fixed at construction, so a second call set needs a
 * second handler wrapping the same runtime.
 */
class PlatformInterfaceHandler(
    val platform: RalsaVoRuntime,
    val mode: Int,
) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
        // Java proxies pass null args for methods without parameters, so an empty array lets every
        // branch use getOrNull without null checks.
        val arguments = args ?: emptyArray()
        // Mode 0 answers the service-level callbacks; any other mode serves the platform interface.
        if (mode == 0) {
            return when (method.name) {
                "serviceStop" -> {
                    // While the runtime is closing, the stop is already being driven from that
                    // side, so the stopped state is not saved again and stopSelf is skipped; the
                    // call still returns normally.
                    if (!platform.closing) {
                        platform.vpnService?.let {
                            RalsaVoConfigStore.saveState(it, ServiceState.Stopped, "VPN 已停止")
                            it.stopSelf()
                        }
                    }
                    // Each branch with nothing to return hands back defaultValueOf for the
                    // declared return type, so the proxy's result always matches what the caller's
                    // signature expects.
                    RalsaVoRuntime.defaultValueOf(method.returnType)
                }

                "writeDebugMessage" -> {
                    Log.d("RalsaVoRuntime", arguments.joinToString(" "))
                    RalsaVoRuntime.defaultValueOf(method.returnType)
                }

                "getSystemProxyStatus" ->
                    RalsaVoRuntime.newLibboxInstance("SystemProxyStatus").apply {
                        // The reported system proxy status is fixed: not available and not
                        // enabled, whatever the device settings are.
                        RalsaVoRuntime.callSetter(this, "Available", false)
                        RalsaVoRuntime.callSetter(this, "Enabled", false)
                    }

                "connectSSHAgent" -> -1
                else -> RalsaVoRuntime.defaultValueOf(method.returnType)
            }
        }
        val context = platform.context
        val service = platform.vpnService
        // A single empty list is reused for DNS lists and package names that have no entries.
        val empty = emptyList<Any>()
        return when (method.name) {
            "localDNSTransport" -> null
            "usePlatformAutoDetectInterfaceControl" -> true
            "autoDetectInterfaceControl" -> {
                // A missing or non-numeric first argument becomes -1, which skips both protection
                // paths and just returns the default.
                val fd = (arguments.getOrNull(0) as? Number)?.toInt() ?: -1
                if (fd >= 0) {
                    if (service != null) {
                        // With a VPN running, protect routes this socket outside the tunnel; a
                        // refusal throws, and the exception propagates to the caller through the
                        // proxy.
                        if (!service.protect(fd)) {
                            throw IllegalStateException("无法保护 VPN 套接字")
                        }
                    } else {
                        // Without a VPN service the socket is bound to the underlying network
                        // instead; fromFd works on a duplicate, and use closes only that
                        // duplicate, leaving the caller's descriptor open.
                        val dup = ParcelFileDescriptor.fromFd(fd)
                        dup.use {
                            val network = context.getSystemService(ConnectivityManager::class.java)
                                ?.let { manager -> RalsaVoRuntime.findUnderlyingNetwork(manager) }?.first as Network?
                            network?.bindSocket(dup.fileDescriptor)
                        }
                    }
                }
                RalsaVoRuntime.defaultValueOf(method.returnType)
            }

            "openTun" -> {
                // Tunnel creation needs an options object and a running VpnService; either one
                // missing throws before the builder is touched.
                val options = arguments.getOrNull(0) ?: throw IllegalStateException("missing tun options")
                val vpn = service ?: throw IllegalStateException("测速服务不允许创建 VPN 隧道")
                // A non-null intent from prepare means VPN consent has not been granted, and
                // establish would fail without it.
                if (VpnService.prepare(vpn) != null) {
                    throw IllegalStateException("缺少 VPN 授权")
                }
                // A missing MTU becomes 9000 and any smaller value is raised to 1280, the IPv6
                // minimum; for example, 576 becomes 1280.
                val mtu = ((RalsaVoRuntime.readProperty(options, "MTU") as? Number)?.toInt() ?: 9000).coerceAtLeast(1280)
                val inet4Addresses = RalsaVoRuntime.collectPrefixes(RalsaVoRuntime.readProperty(options, "Inet4Address"))
                val inet6Addresses = RalsaVoRuntime.collectPrefixes(RalsaVoRuntime.readProperty(options, "Inet6Address"))
                val inet4Routes = RalsaVoRuntime.collectPrefixes(RalsaVoRuntime.readProperty(options, "Inet4RouteAddress"))
                val inet6Routes = RalsaVoRuntime.collectPrefixes(RalsaVoRuntime.readProperty(options, "Inet6RouteAddress"))
                val inet4RouteRanges = RalsaVoRuntime.collectPrefixes(RalsaVoRuntime.readProperty(options, "Inet4RouteRange"))
                val inet6RouteRanges = RalsaVoRuntime.collectPrefixes(RalsaVoRuntime.readProperty(options, "Inet6RouteRange"))
                val inet4Excludes = RalsaVoRuntime.collectPrefixes(RalsaVoRuntime.readProperty(options, "Inet4RouteExcludeAddress"))
                val inet6Excludes = RalsaVoRuntime.collectPrefixes(RalsaVoRuntime.readProperty(options, "Inet6RouteExcludeAddress"))
                val dnsServers = RalsaVoRuntime.collectStrings(RalsaVoRuntime.readProperty(options, "DNSServerAddress"))
                val includePackages = RalsaVoRuntime.collectStrings(RalsaVoRuntime.readProperty(options, "IncludePackage"))
                val excludePackages = RalsaVoRuntime.collectStrings(RalsaVoRuntime.readProperty(options, "ExcludePackage"))
                // The builder gathers everything from the options before establish; any order of
                // add calls works because nothing takes effect until then.
                val builder = vpn.Builder()
                    .setSession(ChineseText.transliterate("示例 VPN"))
                    .setMtu(mtu)
                builder.setMetered(false)
                // The underlying network, when one is found, is declared so the system attributes
                // tunnel traffic to the real network.
                val underlyingNetwork = context.getSystemService(ConnectivityManager::class.java)
                    ?.let { RalsaVoRuntime.findUnderlyingNetwork(it) }?.first as Network?
                if (underlyingNetwork != null) {
                    builder.setUnderlyingNetworks(arrayOf(underlyingNetwork))
                }
                inet4Addresses.forEach { builder.addAddress(it.address, it.prefix) }
                inet6Addresses.forEach { builder.addAddress(it.address, it.prefix) }
                // Each DNS server is added on its own, so one address the builder rejects is
                // logged and skipped instead of aborting the tunnel.
                dnsServers.forEach { server ->
                    runCatching { builder.addDnsServer(server) }.onFailure { error ->
                        Log.d("RalsaVoRuntime", "addDnsServer failed for $server: ${error.message}")
                    }
                }
                // AutoRoute defaults to true; when it is false the tunnel gets its addresses but
                // no routes and no per-app filtering.
                val autoRoute = RalsaVoRuntime.readProperty(options, "AutoRoute") as? Boolean ?: true
                if (autoRoute) {
                    // Builder.addRoute(IpPrefix) and excludeRoute exist only from API 33, so only
                    // that branch applies the exclude lists.
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (inet4Routes.isEmpty() && inet4Addresses.isNotEmpty()) {
                            builder.addRoute(IpPrefix(InetAddress.getByName("0.0.0.0"), 0))
                        } else {
                            inet4Routes.forEach { builder.addRoute(it.toIpPrefix()) }
                        }
                        if (inet6Routes.isEmpty() && inet6Addresses.isNotEmpty()) {
                            builder.addRoute(IpPrefix(InetAddress.getByName("::"), 0))
                        } else {
                            inet6Routes.forEach { builder.addRoute(it.toIpPrefix()) }
                        }
                        inet4Excludes.forEach { builder.excludeRoute(it.toIpPrefix()) }
                        inet6Excludes.forEach { builder.excludeRoute(it.toIpPrefix()) }
                    } else {
                        // Before API 33 the route-range lists are preferred and the plain route
                        // lists are used only when the ranges are empty; exclude lists are ignored
                        // here.
                        val ipv4Routes = inet4RouteRanges.ifEmpty { inet4Routes }
                        val ipv6Routes = inet6RouteRanges.ifEmpty { inet6Routes }
                        if (ipv4Routes.isEmpty() && inet4Addresses.isNotEmpty()) {
                            builder.addRoute("0.0.0.0", 0)
                        } else {
                            ipv4Routes.forEach { builder.addRoute(it.address, it.prefix) }
                        }
                        if (ipv6Routes.isEmpty() && inet6Addresses.isNotEmpty()) {
                            builder.addRoute("::", 0)
                        } else {
                            ipv6Routes.forEach { builder.addRoute(it.address, it.prefix) }
                        }
                    }
                    // Failures such as an unknown package name are swallowed per package, and the
                    // builder rejects mixing allowed and disallowed apps, so when both lists are
                    // given only the include list takes effect.
                    includePackages.forEach { runCatching { builder.addAllowedApplication(it) } }
                    excludePackages.forEach { runCatching { builder.addDisallowedApplication(it) } }
                }
                // The HTTP proxy is applied only when it is enabled and has both a non-blank host
                // and a positive port; otherwise the tunnel has no proxy.
                val httpProxyEnabled = RalsaVoRuntime.readProperty(options, "HTTPProxyEnabled") as? Boolean ?: false
                if (httpProxyEnabled) {
                    val httpProxyServer = RalsaVoRuntime.readProperty(options, "HTTPProxyServer")?.toString().orEmpty()
                    val httpProxyPort = (RalsaVoRuntime.readProperty(options, "HTTPProxyServerPort") as? Number)?.toInt() ?: 0
                    if (httpProxyServer.isNotBlank() && httpProxyPort > 0) {
                        val bypassDomains = RalsaVoRuntime.collectStrings(RalsaVoRuntime.readProperty(options, "HTTPProxyBypassDomain"))
                        builder.setHttpProxy(ProxyInfo.buildDirectProxy(httpProxyServer, httpProxyPort, bypassDomains))
                    }
                }
                // establish returns null when the tunnel cannot be created, for example after
                // consent is revoked, and that is turned into an exception.
                val descriptor = builder.establish() ?: throw IllegalStateException("无法建立 VPN 隧道")
                // Any previous tunnel descriptor is closed before the new one is stored, so the
                // service holds at most one open tunnel; the caller receives only the raw fd
                // number.
                vpn.tunInterface?.close()
                vpn.tunInterface = descriptor
                descriptor.fd
            }

            "getInterfaces" ->
                {
                    val underlyingNetwork = platform.currentUnderlyingNetwork()
                    // DNS servers are known only for the underlying network, so every other
                    // interface reports an empty DNS list.
                    val dnsMap = underlyingNetwork?.let { mapOf(it.name to it.servers) }.orEmpty()
                    // isUp and isLoopback can throw, so an interface whose state cannot be read is
                    // dropped rather than failing the whole listing.
                    val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                        .filter { intf -> runCatching { intf.isUp && !intf.isLoopback }.getOrDefault(false) }
                        .map { iface ->
                            RalsaVoRuntime.newLibboxInstance("NetworkInterface").apply {
                                RalsaVoRuntime.callSetter(this, "Index", iface.index)
                                // An interface whose MTU cannot be read is reported with 1500.
                                RalsaVoRuntime.callSetter(this, "MTU", runCatching { iface.mtu }.getOrDefault(1500))
                                RalsaVoRuntime.callSetter(this, "Name", iface.name)
                                // Scope suffixes are cut off before the prefix length is appended,
                                // so fe80::1%wlan0 with a 64-bit prefix becomes fe80::1/64.
                                val interfaceAddresses = iface.interfaceAddresses
                                RalsaVoRuntime.callSetter(
                                    this,
                                    "Addresses",
                                    platform.newListenerProxy(
                                        interfaceAddresses.mapNotNull { address ->
                                            address.address?.hostAddress
                                                ?.substringBefore("%")
                                                ?.let { "$it/${address.networkPrefixLength}" }
                                        },
                                        "StringIterator",
                                    ),
                                )
                                // Only the interface matching the underlying network gets UP and
                                // RUNNING, even though the filter above already kept only
                                // interfaces that are up.
                                var flags = 0
                                if (iface.name == underlyingNetwork?.name) {
                                    flags = flags or OsConstants.IFF_UP or OsConstants.IFF_RUNNING
                                }
                                if (runCatching { iface.isLoopback }.getOrDefault(false)) {
                                    flags = flags or OsConstants.IFF_LOOPBACK
                                }
                                if (runCatching { iface.isPointToPoint }.getOrDefault(false)) {
                                    flags = flags or OsConstants.IFF_POINTOPOINT
                                }
                                if (runCatching { iface.supportsMulticast() }.getOrDefault(false)) {
                                    flags = flags or OsConstants.IFF_MULTICAST
                                }
                                RalsaVoRuntime.callSetter(this, "Flags", flags)
                                // The matching interface reports the underlying network's type;
                                // every other interface is reported as Other.
                                RalsaVoRuntime.callSetter(
                                    this,
                                    "Type",
                                    if (iface.name == underlyingNetwork?.name) {
                                        underlyingNetwork?.type
                                    } else {
                                        RalsaVoRuntime.interfaceTypeId("Other")
                                    },
                                )
                                RalsaVoRuntime.callSetter(
                                    this,
                                    "DNSServer",
                                    platform.newListenerProxy(dnsMap[iface.name] ?: empty, "StringIterator"),
                                )
                                // Only the matching interface can be metered, and only if the
                                // underlying network is metered.
                                RalsaVoRuntime.callSetter(
                                    this,
                                    "Metered",
                                    iface.name == underlyingNetwork?.name && (underlyingNetwork?.metered ?: false),
                                )
                            }
                        }
                    // The interface list is handed back wrapped as an iterator object, as with the
                    // address and DNS lists.
                    platform.newListenerProxy(interfaces, "NetworkInterfaceIterator")
                }

            "underNetworkExtension", "includeAllNetworks", "useProcFS" -> false
            "usePlatformShell" -> false
            "readWIFIState" -> null
            "systemCertificates" -> ""
            "tailscaleHostname" -> ""
            "readSystemSSHHostKey" -> ""
            "lookupSFTPServer" -> ""
            "findConnectionOwner" ->
                RalsaVoRuntime.newLibboxInstance("ConnectionOwner").apply {
                    // The connection owner is always reported as user 0 with empty name, process
                    // path and package list.
                    RalsaVoRuntime.callSetter(this, "UserId", 0)
                    RalsaVoRuntime.callSetter(this, "UserName", "")
                    RalsaVoRuntime.callSetter(this, "ProcessPath", "")
                    RalsaVoRuntime.callSetter(this, "AndroidPackageNames", platform.newListenerProxy(empty, "StringIterator"))
                }

            "openShellSession", "lookupUser" -> null
            "startDefaultInterfaceMonitor" -> {
                // The listener is told the current default interface once, with the final flag
                // passed as false; this branch registers nothing that reports later changes.
                val listener = arguments.getOrNull(0)
                val network = platform.currentUnderlyingNetwork()
                if (network != null && listener != null) {
                    RalsaVoRuntime.callMethod(listener, "updateDefaultInterface", network.name, network.index, network.metered, false)
                }
                RalsaVoRuntime.defaultValueOf(method.returnType)
            }

            "sendNotification" -> {
                val notification = arguments.getOrNull(0)
                if (service != null) {
                    // A blank title falls back to a fixed default; without a VpnService no
                    // notification is posted, but the call still returns normally.
                    val title = RalsaVoRuntime.getStringProperty(notification, "Title").ifBlank { "sing-box" }
                    val body = RalsaVoRuntime.getStringProperty(notification, "Body")
                    // The id comes from the title, so repeated titles replace their earlier
                    // notification; a title hash of 12345 gives 345 + 4200 = 4545.
                    val id = (title.hashCode().absoluteValue % 1000) + 4200
                    service.notificationManager.notify(id, service.buildNotification(title, body))
                }
                RalsaVoRuntime.defaultValueOf(method.returnType)
            }

            else -> RalsaVoRuntime.defaultValueOf(method.returnType)
        }
    }
}
