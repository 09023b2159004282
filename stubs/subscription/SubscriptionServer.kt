// Replacement of the VPN's two subscription servers (gotosky, baipiao): serves their node lists, base64-encoded, on 127.0.0.1.
package stubs.subscription

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64

/**
 * Each subscription is a list of node URIs (hysteria2, anytls, trojan, vless) that tests may
 * replace; `/sub/<name>` answers the list as sing-box clients fetch it, base64 of one URI a line.
 * The nodes' servers are on 127.0.0.1 and are never dialled: the libbox stand-in proxies nothing.
 */
class SubscriptionServer : AutoCloseable {
    val lists = mutableMapOf(
        "gotosky" to listOf(
            "hysteria2://hy-pass@127.0.0.1:8443/?sni=hy.example.org&insecure=1&obfs=salamander&obfs-password=salt#%E6%97%A5%E6%9C%AC%20HY2",
            "anytls://any-pass@127.0.0.1:8444/?sni=any.example.org#%E6%96%B0%E5%8A%A0%E5%9D%A1%20AnyTLS",
            "trojan://trojan-pass@127.0.0.1:8445?sni=tr.example.org&type=ws&path=%2Fws&host=tr.example.org#Trojan%20WS",
        ),
        "baipiao" to listOf(
            "vless://0b9c6f3e-8f5d-4c1e-9a57-2f1d3c4b5a69@127.0.0.1:8446?security=tls&sni=vl.example.org&type=ws&path=%2Fvl&host=vl.example.org#%F0%9F%87%BA%F0%9F%87%B8%20%E7%BE%8E%E5%9B%BD%2001",
            "trojan://hk-pass@127.0.0.1:8447?sni=hk.example.org#%F0%9F%87%AD%F0%9F%87%B0%20%E9%A6%99%E6%B8%AF%2001",
        ),
    )
    val requests = mutableListOf<String>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/sub/") { exchange ->
            val name = exchange.requestURI.path.removePrefix("/sub/")
            synchronized(requests) { requests += name }
            val list = synchronized(lists) { lists[name] }
            val body = list?.let { Base64.getEncoder().encode(it.joinToString("\n").toByteArray()) } ?: "no such subscription".toByteArray()
            exchange.sendResponseHeaders(if (list != null) 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    /** The origin to set as system property `fenrotix.subscriptionUrl`. */
    val url = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)
}
