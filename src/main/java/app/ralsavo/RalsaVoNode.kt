/*
 * Holds one parsed proxy node and turns it into a sing-box outbound object. toOutbound picks the
 * fields by protocol and calls putTlsOptions to add the tls block. It then swaps the placeholder
 * tag "proxy" for the caller's tag. rawUri and serverPorts are not read by toOutbound.
 */
package app.ralsavo

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

data class RalsaVoNode(
    val protocol: ProxyProtocol,
    val name: String,
    val rawUri: String,
    val server: String,
    val serverPort: Int,
    val serverPorts: Any,
    val password: String,
    val serverName: String?,
    val insecure: Boolean,
    val obfsType: String,
    val obfsPassword: String,
    val transportType: String = "",
    val transportPath: String = "",
    val transportHost: String = "",
    val tlsEnabled: Boolean = true,
    val flow: String = "",
    val alpn: List<String> = emptyList(),
) {
    /** Builds the sing-box outbound JSON for this node, tagged with [tag]; each protocol has its own fields. */
    fun toOutbound(tag: String): JsonObject {
        val outbound = when (protocol) {
            ProxyProtocol.HYSTERIA2 -> buildJsonObject {
                put("type", "hysteria2")
                put("tag", "proxy")
                put("server", server)
                put("server_port", serverPort)
                put("password", password)
                // obfs is written only when both type and password are non-blank; if only one is
                // set, neither is written.
                if (obfsType.isNotBlank() && obfsPassword.isNotBlank()) {
                    putJsonObject("obfs") {
                        put("type", obfsType)
                        put("password", obfsPassword)
                    }
                }
                putTlsOptions(this)
            }

            ProxyProtocol.ANYTLS -> buildJsonObject {
                put("type", "anytls")
                put("tag", "proxy")
                put("server", server)
                put("server_port", serverPort)
                put("password", password)
                putTlsOptions(this)
            }

            ProxyProtocol.TROJAN -> buildJsonObject {
                put("type", "trojan")
                put("tag", "proxy")
                put("server", server)
                put("server_port", serverPort)
                put("password", password)
                putTlsOptions(this)
                // A transport block is written only for "ws"; any other transportType, such as
                // "grpc", adds nothing. Trojan and VLESS are the only branches that check it.
                if (transportType == "ws") {
                    putJsonObject("transport") {
                        put("type", "ws")
                        put("path", transportPath)
                        putJsonObject("headers") {
                            put("Host", transportHost)
                        }
                    }
                }
            }

            ProxyProtocol.VLESS -> buildJsonObject {
                put("type", "vless")
                put("tag", "proxy")
                put("server", server)
                put("server_port", serverPort)
                // VLESS writes the password field under the uuid key.
                put("uuid", password)
                // A blank flow leaves the key out entirely.
                if (flow.isNotBlank()) {
                    put("flow", flow)
                }
                putTlsOptions(this)
                if (transportType == "ws") {
                    putJsonObject("transport") {
                        put("type", "ws")
                        put("path", transportPath)
                        putJsonObject("headers") {
                            put("Host", transportHost)
                        }
                    }
                }
            }
        }
        // Replaces the placeholder tag in place, keeping the key order
        return JsonObject(outbound + ("tag" to JsonPrimitive(tag)))
    }

    /**
     * Writes into the caller's builder. When tlsEnabled is false, the outbound gets no tls key at
     * all.
     */
    fun putTlsOptions(builder: JsonObjectBuilder) {
        if (!tlsEnabled) return
        builder.putJsonObject("tls") {
            put("enabled", true)
            putJsonObject("utls") {
                put("enabled", true)
                // Every TLS node gets the same uTLS fingerprint.
                put("fingerprint", "chrome")
            }
            // Only null leaves server_name out; an empty string is still written.
            if (serverName != null) {
                put("server_name", serverName)
            }
            // insecure is written every time, whether true or false.
            put("insecure", insecure)
            // The alpn array is written only when the list is non-empty, and it keeps the list's
            // order.
            if (alpn.isNotEmpty()) {
                putJsonArray("alpn") {
                    alpn.forEach { add(JsonPrimitive(it)) }
                }
            }
        }
    }
}
