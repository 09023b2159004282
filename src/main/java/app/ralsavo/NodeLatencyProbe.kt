/*
 * Measures one node's latency by sending an HTTPS request through that node's local proxy port. A
 * shared semaphore bounds how many measurements run at once. probeNodeLatency takes a permit,
 * measures allPorts[nodeIndex], logs the result and pairs it with the node.
 */
package app.ralsavo

import android.os.SystemClock
import android.util.Log
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Sends a request to the probe URL through the local HTTP proxy on [port] and returns the time until
 * the response in milliseconds, or null if the request fails or the response code is not 204.
 */
private fun measureLatency(port: Int): Long? {
    // A new client is built for each call. Retry is off, so a failed connection counts as
    // unreachable instead of being tried again.
    val client = OkHttpClient.Builder()
        .proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", port)))
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .callTimeout(6, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .build()
    return try {
        // Timing starts before the call, so it covers the connect through the proxy, the TLS
        // handshake and the response.
        val start = SystemClock.elapsedRealtime()
        val request = Request.Builder().url("https://www.gstatic.com/generate_204").build()
        client.newCall(request).execute().use { response ->
            if (response.code == 204) {
                (SystemClock.elapsedRealtime() - start).coerceAtLeast(1L)
            } else {
                null
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it propagates instead of being reported as unreachable.
        throw e
    } catch (e: Exception) {
        null
    } finally {
        // This frees the one-off client's pooled connections and dispatcher threads.
        client.connectionPool.evictAll()
        client.dispatcher.executorService.shutdown()
    }
}

internal suspend fun probeNodeLatency(
    concurrencyLimit: Semaphore,
    allPorts: List<Int>,
    nodeIndex: Int,
    node: RalsaVoNode,
): Pair<RalsaVoNode, Long?> {
    // withPermit suspends until a permit is free. measureLatency then blocks the calling thread,
    // which is IO in selectFastestNode.
    return concurrencyLimit.withPermit {
        val latency = measureLatency(allPorts[nodeIndex])
        val status = if (latency != null) "${latency} ms" else "unreachable"
        Log.i("RalsaVoNodeProbe", "${node.name}: $status")
        node to latency
    }
}
