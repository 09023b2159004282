/*
 * Fills one part of a node's outbound configuration, with `kind` choosing the part. Kind 0 writes
 * the outbound list: the node's own outbound tagged "proxy", then the direct outbound from
 * JsonBlocks(4). Kinds 1 and 3 build the same websocket transport and differ only in which header
 * builder they nest (6 or 5), and both of those write the same Host header. Kind 2 copies the obfs
 * type and password, and kind 4 builds the TLS settings.
 */
package app.ralsavo

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** Fills outbound, transport and TLS parts for [node]; [kind] selects which one. */
class OutboundBlock(
    val node: RalsaVoNode,
    val kind: Int,
) : (Any) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any) {
        when (kind) {
            0 -> {
                p1 as JsonArrayBuilder
                // The proxy outbound comes first and the direct one second. Their tags must match
                // the "final" values that ConfigBuilderBlock writes for the route.
                p1.add(node.toOutbound("proxy"))
                p1.addJsonObject((JsonBlocks(4) as JsonObjectBuilder.() -> Unit))
            }
            1 -> {
                p1 as JsonObjectBuilder
                p1.put("type", "ws")
                // A blank path or host is left out rather than written as an empty string. The
                // headers object exists only when the host is non-blank, so the nested Host value
                // is never empty.
                node.transportPath.takeIf { it.isNotBlank() }?.let { p1.put("path", it) }
                node.transportHost.takeIf { it.isNotBlank() }?.let { p1.putJsonObject("headers", OutboundBlock(node, 6)) }
            }
            2 -> {
                p1 as JsonObjectBuilder
                p1.put("type", node.obfsType)
                p1.put("password", node.obfsPassword)
            }
            3 -> {
                p1 as JsonObjectBuilder
                p1.put("type", "ws")
                node.transportPath.takeIf { it.isNotBlank() }?.let { p1.put("path", it) }
                node.transportHost.takeIf { it.isNotBlank() }?.let { p1.putJsonObject("headers", OutboundBlock(node, 5)) }
            }
            4 -> {
                p1 as JsonObjectBuilder
                p1.put("enabled", true)
                // server_name is written only when it is non-null and non-blank, and insecure is
                // always written. alpn appears only for a non-empty list: ["h2", "http/1.1"]
                // becomes a JSON array of those two strings.
                node.serverName?.takeIf { it.isNotBlank() }?.let { p1.put("server_name", it) }
                p1.put("insecure", node.insecure)
                if (node.alpn.isNotEmpty()) {
                    p1.put("alpn", JsonArray(node.alpn.map { JsonPrimitive(it) }))
                }
            }
            5 -> (p1 as JsonObjectBuilder).put("Host", node.transportHost)
            else -> (p1 as JsonObjectBuilder).put("Host", node.transportHost)
        }
    }
}
