package app.ralsavo

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.put

/** Tag of the probe config's only DNS server, the system resolver, so that probing leaks no lookups elsewhere. */
const val DNS_LEAK_PREVENTION_TAG = "local"

/** Tag of the probe config's mixed inbound for node [index]. */
fun getInboundTag(index: Int): String = "probe-in-$index"

/** Tag of the probe config's outbound for node [index]. */
fun getNodeTag(index: Int): String = "probe-out-$index"

/** Routing lists of the AppOnly config: what this app sends through the node and what stays direct. */
object RalsaVoConfig {
    val proxyPackages = listOf("com.fenrotix.game")

    // The hosts the app's pages, sign-in and cloud drives live on
    val proxyDomainKeywords = listOf(
        "google", "gstatic", "googleapis", "googleusercontent", "youtube",
        "patreon", "mediafire", "pixeldrain", "gofile", "github", "cloudflare-dns",
    )

    val directDomainSuffixes = listOf("cn", "baipiaoyes.com", "afdian.com", "ifdian.net", "qq.com", "baidu.com")

    val directIpCidrs = listOf(
        "10.0.0.0/8", "100.64.0.0/10", "127.0.0.0/8", "169.254.0.0/16", "172.16.0.0/12",
        "192.168.0.0/16", "224.0.0.0/4", "::1/128", "fc00::/7", "fe80::/10",
    )

    fun toJsonArray(values: List<String>): JsonArray = JsonArray(values.map(::JsonPrimitive))
}

/** Route rule of the probe config: traffic entering inbound [index] leaves through node [index]. */
class ProbeRule(private val index: Int) : (JsonObjectBuilder) -> Unit {
    override fun invoke(builder: JsonObjectBuilder) {
        builder.put("inbound", getInboundTag(index))
        builder.put("action", "route")
        builder.put("outbound", getNodeTag(index))
    }
}
