package app.ralsavo

/** VPN 服务内核状态快照。 */
data class RalsaVoVpnSnapshot(
    val status: ServiceState,
    val mode: ProxyMode,
    val message: String,
    val coreAvailable: Boolean,
    val nodeIndex: Int,
)
