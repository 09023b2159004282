package app.download;

import app.api.PatreonAuthClient;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

/**
 * Click handler that applies one fixed category to the home feed through
 * AppScreens.applyCategoryFilter, with query as the last argument.
 */
public final class HomeStateInvoker implements Function0 {
    public final String query;
    public final L.b0_2 itemsState;
    public final L.b0_2 errorState;
    public final L.b0_2 searchState;
    public final L.b0_2 categoryState;
    public final L.b0_2 tagState;
    public final L.b0_2 loadingMoreState;
    public final OwnedSlot slot;
    public final CoroutineScope scope;
    public final L.b0_2 refreshingState;
    public final L.b0_2 loadingState;
    public final L.f0_2 pageState;
    public final L.f0_2 pageCountState;
    public final L.b0_2 queryState;
    public final L.b0_2 hasErrorState;
    public final L.b0_2 endReachedState;
    public final L.b0_2 selectedState;
    public final L.b0_2 lastUpdatedState;
    public final L.f0_2 lastVisibleState;
    public final L.b0_2 ownerState;
    public final PatreonAuthClient client;

    /**
     * Constructor parameters follow the applyCategoryFilter argument order exactly, which keeps
     * the long positional call easy to check. Any reordering here must be mirrored in invoke.
     */
    public HomeStateInvoker(CoroutineScope scope, L.b0_2 itemsState,
                            L.b0_2 errorState, L.b0_2 searchState,
                            L.b0_2 categoryState, L.b0_2 tagState,
                            L.b0_2 loadingMoreState, L.b0_2 refreshingState,
                            L.b0_2 loadingState, L.b0_2 queryState,
                            L.b0_2 hasErrorState, L.b0_2 endReachedState,
                            L.b0_2 selectedState, L.b0_2 lastUpdatedState,
                            L.b0_2 ownerState, L.f0_2 pageState,
                            L.f0_2 pageCountState, L.f0_2 lastVisibleState,
                            OwnedSlot slot, PatreonAuthClient client, String query) {
        this.query = query;
        this.itemsState = itemsState;
        this.errorState = errorState;
        this.searchState = searchState;
        this.categoryState = categoryState;
        this.tagState = tagState;
        this.loadingMoreState = loadingMoreState;
        this.slot = slot;
        this.scope = scope;
        this.refreshingState = refreshingState;
        this.loadingState = loadingState;
        this.pageState = pageState;
        this.pageCountState = pageCountState;
        this.queryState = queryState;
        this.hasErrorState = hasErrorState;
        this.endReachedState = endReachedState;
        this.selectedState = selectedState;
        this.lastUpdatedState = lastUpdatedState;
        this.lastVisibleState = lastVisibleState;
        this.ownerState = ownerState;
        this.client = client;
    }

    @Override
    public final Object invoke() {
        L.f0_2 lastVisibleState = this.lastVisibleState;
        L.b0_2 ownerState = this.ownerState;
        L.b0_2 itemsState = this.itemsState;
        L.b0_2 errorState = this.errorState;
        L.b0_2 searchState = this.searchState;
        L.b0_2 categoryState = this.categoryState;
        L.b0_2 tagState = this.tagState;
        L.b0_2 loadingMoreState = this.loadingMoreState;
        OwnedSlot slot = this.slot;
        CoroutineScope scope = this.scope;
        L.b0_2 refreshingState = this.refreshingState;
        L.b0_2 loadingState = this.loadingState;
        L.f0_2 pageState = this.pageState;
        L.f0_2 pageCountState = this.pageCountState;
        // The same query string is applied on every click. Unlike the home-filter command, there
        // is no fallback to the 全部 label, so query is passed as given.
        AppScreens.applyCategoryFilter(scope, itemsState, errorState, searchState, categoryState, tagState, loadingMoreState, refreshingState, loadingState, queryState, hasErrorState, endReachedState, selectedState, lastUpdatedState, ownerState, pageState, pageCountState, lastVisibleState, slot, client, query);
        return Unit.INSTANCE;
    }
}
