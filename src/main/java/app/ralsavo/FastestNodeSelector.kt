/*
 * Picks the lowest-latency node by running one probe configuration that exposes every node at
 * once. It reserves one free loopback port per node, then builds a config in which inbound i
 * listens on allPorts[i] and outbound i is node i under getNodeTag(i). It starts the runtime with
 * that config and probes all nodes concurrently through their own ports. The runtime is stopped in
 * finally, whether probing returns, throws or is cancelled.
 */
package app.ralsavo

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.net.InetAddress
import java.net.ServerSocket
import java.util.LinkedHashSet

/**
 * Starts a probe config with one local inbound port per node and measures every node's latency in parallel
 * through its port; returns the node with the least latency, or null if none is reachable.
 */
internal suspend fun selectFastestNode(
    nodes: List<RalsaVoNode>,
    context: Context,
): RalsaVoNode? = withContext(Dispatchers.IO) {
    // With no nodes, no port is reserved and no runtime is started.
    if (nodes.isEmpty()) return@withContext null
    val applicationContext = context.applicationContext
    val allPorts = LinkedHashSet<Int>().apply {
        while (size < nodes.size) {
            // Binding port 0 on loopback lets the OS choose a free port, and use closes the socket
            // at once. The set drops repeats, so the loop runs until it holds nodes.size distinct
            // ports; for example, three nodes with one repeated port take four binds.
            add(ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort })
        }
    }.toList()
    val configJson = buildJsonObject {
        putJsonObject("log") {
            put("disabled", true)
        }
        putJsonObject("dns") {
            put("strategy", "ipv4_only")
            putJsonArray("servers") {
                add(
                    buildJsonObject {
                        put("tag", DNS_LEAK_PREVENTION_TAG)
                        put("address", "local")
                    },
                )
            }
            put("final", DNS_LEAK_PREVENTION_TAG)
        }
        putJsonArray("inbounds") {
            nodes.forEachIndexed { index, _ ->
                add(
                    buildJsonObject {
                        put("type", "mixed")
                        put("tag", getInboundTag(index))
                        put("listen", "127.0.0.1")
                        // The port is chosen by list index, and probeNodeLatency reads allPorts
                        // with the same index, so a node's inbound and its probe use one port.
                        put("listen_port", allPorts[index])
                        put("sniff", true)
                    },
                )
            }
        }
        putJsonArray("outbounds") {
            nodes.forEachIndexed { index, node ->
                add(node.toOutbound(getNodeTag(index)))
            }
        }
        putJsonObject("route") {
            putJsonArray("rules") {
                add(
                    buildJsonObject {
                        put("protocol", "dns")
                        // This rule is added before the probe rules, so DNS traffic is checked
                        // against it first.
                        put("action", "hijack-dns")
                    },
                )
                // Each probe inbound leaves through its own node, so each port measures one node.
                nodes.indices.forEach { addJsonObject(ProbeRule(it)) }
            }
            // Traffic that matches no rule leaves through node 0's outbound.
            put("final", getNodeTag(0))
        }
    }.toString()
    val runtime = RalsaVoRuntime(applicationContext)
    try {
        runtime.startService(configJson, false)
        // At most four probes run at once
        val concurrencyLimit = Semaphore(4)
        // Each node gets its own async task, but only permit holders measure at a time.
        // Unreachable nodes are dropped, and minByOrNull keeps the first of equal latencies: [120,
        // null, 80] gives node 2, and all-null gives null.
        nodes.mapIndexed { index, node ->
            async(Dispatchers.IO) {
                probeNodeLatency(
                    concurrencyLimit = concurrencyLimit,
                    allPorts = allPorts,
                    nodeIndex = index,
                    node = node,
                )
            }
        }.awaitAll()
            .filter { (_, latency) -> latency != null }
            .minByOrNull { (_, latency) ->
                latency ?: Long.MAX_VALUE
            }
            ?.first
    } finally {
        // The runtime is stopped even when a probe throws or the coroutine is cancelled.
        runtime.stopService()
    }
}
