/*
 * Refreshes the node lists from two subscriptions, picks a primary node by latency, merges it with
 * the upstream list, and persists what succeeded. Both lists are fetched concurrently. The
 * upstream URIs are cached, then the second list's preferred-region nodes are latency-tested.
 * Cached nodes stand in for any step that yields nothing, and NodeRepository.fallbackNodes is set
 * before the optional daily record. The result holds the merged count, whether any source gave
 * fresh data, and whether any source failed.
 */
package app.ralsavo

import android.content.Context
import android.util.Log
import app.util.ListUtils
import kotlinx.coroutines.coroutineScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException

suspend fun refreshNodes(
    context: Context,
    latencyTester: suspend (Context, List<RalsaVoNode>) -> RalsaVoNode?,
    forceDaily: Boolean,
    source: (String) -> String,
): SubscriptionResult {
    val app = context.applicationContext
    val subscriptionNodes = coroutineScope { fetchPair(source) }
    val upstream = subscriptionNodes.first
    // The cache is overwritten only after a successful fetch, so a null fetch keeps the previous
    // cached URIs.
    if (upstream != null) NodeRepository.prefs(app).edit()
        .putString("cached_gotosky_node_uris", upstream.joinToString("\n", transform = RalsaVoNode::rawUri)).apply()
    // A null second list becomes empty, and the tester is then never called.
    val fallback = subscriptionNodes.second.orEmpty().filter { ListUtils.isPreferredRegion(it.name) }
    val freshPrimary = try {
        if (fallback.isEmpty()) null else latencyTester(app, fallback)
    } catch (err: Exception) {
        // Cancellation is rethrown so the caller's cancellation is not swallowed. Any other
        // exception counts as "no fresh primary".
        if (err is CancellationException) throw err
        Log.w("RalsaVoConfigStore", "Baipiao subscription latency test failed", err)
        null
    }
    val primary = if (freshPrimary != null) ListUtils.singletonOf(freshPrimary) else NodeRepository.loadPrimaryNodes(app)
    if (freshPrimary == null) Log.w("RalsaVoConfigStore", "No reachable US/HK candidate; keeping the last measured node")
    val latestUpstream = upstream ?: NodeRepository.loadFallbackNodes(app)
    NodeRepository.fallbackNodes = NodeRepository.mergeNodes(latestUpstream, primary)
    // Only a freshly measured node replaces the cached primary, so the last good measurement
    // survives a failed test.
    if (freshPrimary != null) NodeRepository.prefs(app).edit()
        .putString("cached_primary_node_uris", primary.joinToString("\n", transform = RalsaVoNode::rawUri)).apply()
    // failed is true if either source is missing. For example, a successful upstream fetch with no
    // reachable candidate gives failed = true while the second result field is still true.
    val failed = upstream == null || freshPrimary == null
    // The day is recorded only on forced daily refreshes. Locale.US keeps the yyyy-MM-dd digits in
    // ASCII.
    if (forceDaily) NodeRepository.prefs(app).edit()
        .putString("last_refresh_day", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()))
        .putBoolean("last_refresh_failed", failed).apply()
    Log.i("RalsaVoConfigStore", "Selected fallback nodes: ${NodeRepository.fallbackNodes.joinToString { it.name }}")
    return SubscriptionResult(
        NodeRepository.fallbackNodes.size,
        upstream != null || freshPrimary != null,
        failed,
    )
}
