/*
 * Flow collector that watches the home list's pagination viewport and starts an incremental load
 * near the end of the list. Each emitted HomePaginationViewport is checked first. Nothing happens
 * while a load or load-more is running, after an error, once the end is reached, or when no pages
 * remain. Otherwise, once enough items are laid out and the last visible index is near the end,
 * loadHomeFeed is called with false, using the captured shared states that the load updates.
 */
package app.download;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import app.api.PatreonAuthClient;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.FlowCollector;

public final class PagingLoadCheck implements FlowCollector {
    public final OwnedSlot slot;
    public final CoroutineScope scope;
    public final MutableState refreshing;
    public final MutableState loading;
    public final MutableIntState page;
    public final MutableIntState pageCount;
    public final MutableState loadingMore;
    public final MutableState items;
    public final MutableState errorMessage;
    public final MutableState query;
    public final MutableState hasError;
    public final MutableState endReached;
    public final MutableState selected;
    public final MutableState lastUpdated;
    public final MutableIntState lastVisible;
    public final MutableState owner;
    public final PatreonAuthClient client;
    public final MutableState categoryState;
    public final MutableState tagState;

    public PagingLoadCheck(CoroutineScope scope, MutableState refreshing,
                           MutableState loading, MutableState loadingMore,
                           MutableState items, MutableState errorMessage,
                           MutableState query, MutableState hasError,
                           MutableState endReached, MutableState selected,
                           MutableState lastUpdated, MutableState owner,
                           MutableState categoryState, MutableState tagState,
                           MutableIntState page, MutableIntState pageCount,
                           MutableIntState lastVisible, OwnedSlot slot,
                           PatreonAuthClient client) {
        this.slot = slot;
        this.scope = scope;
        this.refreshing = refreshing;
        this.loading = loading;
        this.page = page;
        this.pageCount = pageCount;
        this.loadingMore = loadingMore;
        this.items = items;
        this.errorMessage = errorMessage;
        this.query = query;
        this.hasError = hasError;
        this.endReached = endReached;
        this.selected = selected;
        this.lastUpdated = lastUpdated;
        this.lastVisible = lastVisible;
        this.owner = owner;
        this.client = client;
        this.categoryState = categoryState;
        this.tagState = tagState;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // Every emitted value must be a HomePaginationViewport, since any other type fails this
        // cast.
        HomePaginationViewport viewport = (HomePaginationViewport) obj;
        if (!viewport.loading && !viewport.loadingMore && !viewport.endReached
                && !viewport.hasError && viewport.page < viewport.pageCount) {
            int laidOut = viewport.laidOutItems;
            // Load the next page once the last visible item is within two of the end.
            if (laidOut > 0 && laidOut >= viewport.postCount + 1 && viewport.lastVisibleIndex >= laidOut - 2) {
                MutableState tagState = this.tagState;
                // Passes the same false flag as the home-load-more command, making this the
                // scroll-driven path to the same load.
                AppScreens.loadHomeFeed(slot, scope, refreshing, loading, page, pageCount, loadingMore, items, errorMessage, query, hasError, endReached, selected, lastUpdated, lastVisible, owner, client, categoryState, tagState, false);
            }
        }
        // Returns Unit without suspending, so collection moves straight on to the next viewport.
        return Unit.INSTANCE;
    }
}
