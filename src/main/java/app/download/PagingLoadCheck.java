package app.download;

import app.api.PatreonAuthClient;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;

/**
 * Viewport observer that asks AppScreens.loadHomeFeed for the next home page while scrolling. It
 * never suspends and always returns Unit.
 */
public final class PagingLoadCheck implements G2.f_2 {
    public final OwnedSlot slot;
    public final CoroutineScope scope;
    public final L.b0_2 refreshing;
    public final L.b0_2 loading;
    public final L.f0_2 page;
    public final L.f0_2 pageCount;
    public final L.b0_2 loadingMore;
    public final L.b0_2 items;
    public final L.b0_2 errorMessage;
    public final L.b0_2 query;
    public final L.b0_2 hasError;
    public final L.b0_2 endReached;
    public final L.b0_2 selected;
    public final L.b0_2 lastUpdated;
    public final L.f0_2 lastVisible;
    public final L.b0_2 owner;
    public final PatreonAuthClient client;
    public final L.b0_2 categoryState;
    public final L.b0_2 tagState;

    public PagingLoadCheck(CoroutineScope scope, L.b0_2 refreshing,
                           L.b0_2 loading, L.b0_2 loadingMore,
                           L.b0_2 items, L.b0_2 errorMessage,
                           L.b0_2 query, L.b0_2 hasError,
                           L.b0_2 endReached, L.b0_2 selected,
                           L.b0_2 lastUpdated, L.b0_2 owner,
                           L.b0_2 categoryState, L.b0_2 tagState,
                           L.f0_2 page, L.f0_2 pageCount,
                           L.f0_2 lastVisible, OwnedSlot slot,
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
    public final Object c(Object obj, Continuation continuation) {
        HomePaginationViewport viewport = (HomePaginationViewport) obj;
        // Nothing is requested while a load is running, after the end or an error, or once page
        // has reached pageCount. This stops repeated viewport updates during one load from
        // starting a second one.
        if (!viewport.loading && !viewport.loadingMore && !viewport.endReached
                && !viewport.hasError && viewport.page < viewport.pageCount) {
            // laidOut must exceed postCount. With 20 posts, at least 21 items must be laid out,
            // and with exactly 21 the load starts once lastVisibleIndex reaches 19.
            int laidOut = viewport.laidOutItems;
            // Load the next page once the last visible item is within two of the end.
            if (laidOut > 0 && laidOut >= viewport.postCount + 1 && viewport.lastVisibleIndex >= laidOut - 2) {
                L.b0_2 tagState = this.tagState;
                // false matches the home-load-more command, while every search path passes true.
                AppScreens.loadHomeFeed(slot, scope, refreshing, loading, page, pageCount, loadingMore, items, errorMessage, query, hasError, endReached, selected, lastUpdated, lastVisible, owner, client, categoryState, tagState, false);
            }
        }
        return Unit.INSTANCE;
    }
}
