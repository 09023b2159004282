package app.ralsavo

/** VPN routing mode: AppOnly tunnels this app alone and splits its routes, Global sends everything through the node. */
enum class ProxyMode { Global, AppOnly }

/** VPN service state as stored in prefs `fenrotix_ralsavo_state` and shown in the UI. */
enum class ServiceState { Starting, Started, Stopped, Error }

/** Proxy protocol of a subscription node. */
enum class ProxyProtocol { VLESS, TROJAN, HYSTERIA2, ANYTLS }

/** The underlying (non-VPN) network interface as libbox wants it reported. */
data class DefaultInterfaceInfo(
    val name: String,
    val index: Int,
    val type: Int,
    val metered: Boolean,
    val servers: List<String>,
)

/** Outcome of a subscription refresh: the nodes now usable, whether anything arrived, whether a source failed. */
data class SubscriptionResult(
    val nodeCount: Int,
    val updated: Boolean,
    val failed: Boolean,
)
