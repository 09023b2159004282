package app.download

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import app.api.PatreonAuthClient
import kotlinx.coroutines.CoroutineScope

class StateCollectorJob(
    private val gridState: LazyGridState,
    private val query: MutableState<String>,
    private val ranges: MutableIntState,
    private val lastQuotaUpdateAtMs: MutableIntState,
    private val items: MutableState<List<DownloadItem>>,
    private val itemCount: MutableState<List<DownloadItem>>,
    private val progress: MutableState<List<DownloadItem>>,
    private val loading: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val controller: OwnedSlot,
    private val coroutineScope: CoroutineScope,
    private val page: MutableState<Int>,
    private val nextCursor: MutableState<String?>,
    private val endReached: MutableState<Boolean>,
    private val hasRequested: MutableState<Boolean>,
    private val offlineMessage: MutableState<String?>,
    private val selectedIndex: MutableIntState,
    private val client: PatreonAuthClient,
    private val showUpdateDialog: MutableState<Boolean>,
    private val pendingUpdateCheck: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    /**
     * Suspends until the calling coroutine is cancelled, since a snapshotFlow never completes by
     * itself.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // snapshotFlow re-runs PagingSnapshot whenever a snapshot state it read changes, and emits
        // only when the result differs from the previous one.
        snapshotFlow(
            PagingSnapshot(
                gridState, query, ranges, lastQuotaUpdateAtMs, items, itemCount, progress, loading, isLoading
            )
        ).collect(
            PagingLoadCheck(
                coroutineScope, items, progress, loading, page, nextCursor, endReached, hasRequested, offlineMessage,
                query, itemCount, isLoading, showUpdateDialog, pendingUpdateCheck, ranges, lastQuotaUpdateAtMs,
                selectedIndex, controller, client
            )
        )
    }
}
