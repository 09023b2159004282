package app.ralsavo

import android.content.Context
import android.content.SharedPreferences
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The VPN's nodes: two subscriptions refreshed once a day and cached in prefs, merged into
 * [fallbackNodes] (index 0 is the measured fastest node), and the sing-box config for one of them.
 */
object NodeRepository {
    // fenrotix.subscriptionUrl points both subscriptions at another origin (tests: the stubs/ server)
    private val origin get() = System.getProperty("fenrotix.subscriptionUrl") ?: "https://dy11.baipiaoyes.com"
    val gotoskyUrl get() = "$origin/sub/gotosky"
    val baipiaoUrl get() = "$origin/sub/baipiao"

    /** System DNS failing for the subscription host leaves these; the first commit holds no addresses. */
    val fallbackIps: List<String> = emptyList()

    @Volatile var fallbackNodes: List<RalsaVoNode> = emptyList()

    /** The packages an AppOnly tunnel is limited to: this app. */
    @Volatile var includedPackages: List<String> = emptyList()

    private val httpClient by lazy {
        OkHttpClient.Builder()
            .dns(RalsaVoConfigStore)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences("fenrotix_ralsavo_nodes", Context.MODE_PRIVATE)

    /** Takes the cached nodes when none are in memory yet. */
    fun ensureLoaded(context: Context) {
        includedPackages = listOf(context.applicationContext.packageName)
        if (fallbackNodes.isEmpty()) {
            fallbackNodes = mergeNodes(loadFallbackNodes(context), loadPrimaryNodes(context))
        }
    }

    fun nodeName(index: Int): String =
        fallbackNodes.getOrNull(index)?.name ?: throw IllegalStateException("没有可用节点，请先刷新节点")

    fun loadPrimaryNodes(context: Context): List<RalsaVoNode> =
        parseNodes(prefs(context).getString("cached_primary_node_uris", "").orEmpty())

    fun loadFallbackNodes(context: Context): List<RalsaVoNode> =
        parseNodes(prefs(context).getString("cached_gotosky_node_uris", "").orEmpty())

    /** The primary node first, then the upstream ones it doesn't repeat. */
    fun mergeNodes(upstream: List<RalsaVoNode>, primary: List<RalsaVoNode>): List<RalsaVoNode> =
        (primary + upstream).distinctBy { it.rawUri }

    /** Refreshes both subscriptions unless the daily refresh already succeeded today. */
    suspend fun updateNodes(
        context: Context,
        forceDaily: Boolean,
        source: (String) -> String,
        latencyTester: suspend (Context, List<RalsaVoNode>) -> RalsaVoNode?,
    ): SubscriptionResult {
        ensureLoaded(context)
        val prefs = prefs(context)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        if (forceDaily && fallbackNodes.isNotEmpty() && prefs.getString("last_refresh_day", "") == today &&
            !prefs.getBoolean("last_refresh_failed", true)
        ) {
            return SubscriptionResult(fallbackNodes.size, false, false)
        }
        return refreshNodes(context, latencyTester, forceDaily, source)
    }

    fun downloadSubscription(url: String): String {
        val request = Request.Builder().url(url).header("User-Agent", "sing-box").build()
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("订阅下载失败（HTTP ${response.code}）")
            return response.body?.string().orEmpty()
        }
    }

    /** The whole sing-box config for node [nodeIndex], which must still be the node called [nodeName]. */
    fun ralsaVoConfigJson(nodeIndex: Int, mode: ProxyMode, nodeName: String): String {
        // The list may have been refreshed since the name was read; the name wins over the index.
        val node = fallbackNodes.getOrNull(nodeIndex)?.takeIf { it.name == nodeName }
            ?: fallbackNodes.firstOrNull { it.name == nodeName }
            ?: throw IllegalStateException("节点已失效：$nodeName")
        @Suppress("UNCHECKED_CAST")
        return buildJsonObject {
            putJsonObject("log", JsonBlocks(2) as kotlinx.serialization.json.JsonObjectBuilder.() -> Unit)
            putJsonObject("dns", ConfigBuilderBlock(2, mode))
            putJsonArray("inbounds", ConfigBuilderBlock(3, mode))
            putJsonArray("outbounds", OutboundBlock(node, 0))
            putJsonObject("route", ConfigBuilderBlock(4, mode))
        }.toString()
    }

    /** A subscription body: one URI a line, plain or base64 as a whole; lines no parser reads are skipped. */
    fun parseNodes(text: String): List<RalsaVoNode> {
        val body = text.trim()
        val lines = if (body.isEmpty() || "://" in body) body else {
            runCatching { String(Base64.getMimeDecoder().decode(body)) }.getOrDefault("")
        }
        return lines.lineSequence().map(String::trim).filter(String::isNotEmpty).mapNotNull(::parseNode).toList()
    }

    /** hysteria2:// (hy2://), anytls://, trojan:// and vless:// share one form: secret@host:port?params#name. */
    fun parseNode(uri: String): RalsaVoNode? {
        val protocol = when (uri.substringBefore("://").lowercase()) {
            "hysteria2", "hy2" -> ProxyProtocol.HYSTERIA2
            "anytls" -> ProxyProtocol.ANYTLS
            "trojan" -> ProxyProtocol.TROJAN
            "vless" -> ProxyProtocol.VLESS
            else -> return null
        }
        val rest = uri.substringAfter("://")
        val name = decode(rest.substringAfter("#", ""))
        val beforeName = rest.substringBefore("#")
        val query = beforeName.substringAfter("?", "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=").lowercase() to decode(it.substringAfter("=")) }
        val authority = beforeName.substringBefore("?").trimEnd('/')
        if ("@" !in authority) return null
        val secret = decode(authority.substringBeforeLast("@").replace("+", "%2B"))
        val hostPort = authority.substringAfterLast("@")
        val host = if (hostPort.startsWith("[")) hostPort.substringAfter("[").substringBefore("]") else hostPort.substringBeforeLast(":")
        // Hysteria2 may give a port list for hopping ("443,20000-30000"); the first port is the main one
        val ports = hostPort.substringAfterLast(":", "")
        val port = ports.substringBefore(",").substringBefore("-").toIntOrNull() ?: return null
        if (secret.isBlank() || host.isBlank()) return null
        val security = query["security"].orEmpty()
        return RalsaVoNode(
            protocol = protocol,
            name = name.ifBlank { "$host:$port" },
            rawUri = uri,
            server = host,
            serverPort = port,
            serverPorts = ports,
            password = secret,
            serverName = (query["sni"] ?: query["peer"])?.takeIf { it.isNotBlank() },
            insecure = (query["insecure"] ?: query["allowinsecure"]) in listOf("1", "true"),
            obfsType = query["obfs"].orEmpty(),
            obfsPassword = query["obfs-password"].orEmpty(),
            transportType = query["type"].orEmpty(),
            transportPath = query["path"].orEmpty(),
            transportHost = query["host"].orEmpty(),
            tlsEnabled = protocol != ProxyProtocol.VLESS || security == "tls" || security == "reality",
            flow = query["flow"].orEmpty(),
            alpn = query["alpn"].orEmpty().split(",").filter(String::isNotBlank),
        )
    }

    private fun decode(value: String): String = runCatching { URLDecoder.decode(value, "UTF-8") }.getOrDefault(value)
}

/** The upstream (gotosky) subscription's nodes, or null when it can't be had or lists none. */
internal suspend fun fetchLabel(source: (String) -> String): List<RalsaVoNode>? =
    fetchNodes(source, NodeRepository.gotoskyUrl)

/** The baipiao subscription's nodes (the latency-test candidates), or null when it can't be had or lists none. */
internal suspend fun fetchResult(source: (String) -> String): List<RalsaVoNode>? =
    fetchNodes(source, NodeRepository.baipiaoUrl)

private suspend fun fetchNodes(source: (String) -> String, url: String): List<RalsaVoNode>? = withContext(Dispatchers.IO) {
    try {
        NodeRepository.parseNodes(source(url)).ifEmpty { null }
    } catch (err: Exception) {
        if (err is CancellationException) throw err
        android.util.Log.w("RalsaVoConfigStore", "Subscription $url failed: ${err.message}")
        null
    }
}

object NodeSelector {
    /** The fastest of [nodes] by a probe through each, or null when none answers. */
    suspend fun fastest(context: Context, nodes: List<RalsaVoNode>): RalsaVoNode? = selectFastestNode(nodes, context)
}
