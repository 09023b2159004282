/*
 * Loops once a second for as long as the calling coroutine lives, reloading stored download tasks
 * and publishing them with per-task progress and speed. Each pass also enforces a single running
 * download: every active task after the earliest by timeSortKey is paused. When none is active,
 * the earliest queued task that has not begun is started.
 */
package app.download

import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun pollTransferStats(
    context: Context,
    items: MutableState<List<StoredDownloadTask>>,
    progressStats: MutableState<Map<String, Pair<Long, Long>>>,
    progressRates: MutableState<Map<String, DownloadFileProgress>>
) {
    // The loop has no exit of its own; it ends only when delay() throws on cancellation of the
    // calling coroutine.
    while (true) {
                    val currentItems = DownloadStore.load(context)
                    items.value = currentItems
                    val now = SystemClock.elapsedRealtime()
                    val stats = LinkedHashMap<String, Pair<Long, Long>>()
                    val rates = currentItems.associate { item ->
                        val key = AppConstants.formatCacheKey(item)
                        val info = AppConstants.resolveDownloadInfo(context, item)
                        val previous = progressStats.value[key]
                        // The gap is held to at least 1 ms so the speed division below can never
                        // divide by zero. With no previous sample, speed stays 0.
                        val deltaMs = previous?.let { ((now - it.second).coerceAtLeast(1L)) } ?: 0L
                        // Speed is measured only for status 2 with a previous sample. For example,
                        // 6,000,000 bytes now against 5,000,000 at the sample taken 1000 ms
                        // earlier gives 1,000,000 bytes per second. A byte count that went down
                        // yields 0 rather than a negative rate.
                        val speed = if (info.status == 2 && previous != null && deltaMs > 0L) {
                            ((info.downloadedBytes - previous.first).coerceAtLeast(0L) * 1000L / deltaMs).coerceAtLeast(0L)
                        } else 0L
                        // The stats map is rebuilt on every pass, so tasks removed from the store
                        // drop out of the next speed calculation.
                        stats[key] = info.downloadedBytes to now
                        key to DownloadFileProgress(info.status, info.downloadedBytes, info.totalBytes, speed, info.reason, info.path)
                    }
                    progressStats.value = stats
                    progressRates.value = rates
                    // Only the earliest active download keeps running; the others are paused.
                    val activeItems = currentItems
                        .filter { item ->
                            val progress = rates[AppConstants.formatCacheKey(item)] ?: return@filter false
                            // Status 2 always counts as active. Status 1 counts only when the task
                            // already has a download id or is not in queue state 1.
                            progress.status == 2 || (progress.status == 1 && (item.downloadId > 0L || item.queueState != 1))
                        }
                        .sortedBy { timeSortKey(it) }
                    // Tasks are sorted by timeSortKey, so the earliest stays running and every
                    // later active task is paused.
                    activeItems.drop(1).forEach { item ->
                        AppConstants.pauseDownload(context, item, false)
                    }
                    // With nothing active, start the first queued download that has not begun yet.
                    if (activeItems.take(1).mapNotNull { item -> rates[AppConstants.formatCacheKey(item)] }.isEmpty()) currentItems
                        .sortedBy { timeSortKey(it) }
                        .firstOrNull { item ->
                            val progress = rates[AppConstants.formatCacheKey(item)] ?: DownloadFileProgress()
                            // The candidate must have status 1, no download id yet, and queue
                            // state 1; a task with no progress entry is judged by a default
                            // DownloadFileProgress.
                            progress.status == 1 && item.downloadId <= 0L && item.queueState == 1
                        }
                        ?.let { item -> AppConstants.startDownload(context, item, false, false) }
                    // Sets the one-second polling cadence that the speed math depends on for fresh
                    // samples.
                    delay(1000L)
                }
}
