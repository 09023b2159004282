/*
 * Click callback that applies a category filter to the home feed. Each invoke passes the captured
 * coroutine scope, the list, error, search, category, tag, loading and paging states, the owned
 * slot, the auth client and the stored query string to AppScreens.applyCategoryFilter. It holds no
 * state of its own beyond these references, so repeated invokes re-apply the same filter against
 * whatever the shared states hold at that moment. The argument order matches the one
 * ControlCommandHandler uses for its home-filter action, with the stored query where that action
 * passes its label.
 */
package app.download;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import app.api.PatreonAuthClient;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

public final class HomeStateInvoker implements Function0 {
    /**
     * Category label to apply. It is passed as is, without the blank-to-全部 substitution that the
     * home-filter command performs.
     */
    public final String query;
    public final MutableState itemsState;
    public final MutableState errorState;
    public final MutableState searchState;
    public final MutableState categoryState;
    public final MutableState tagState;
    public final MutableState loadingMoreState;
    public final OwnedSlot slot;
    public final CoroutineScope scope;
    public final MutableState refreshingState;
    public final MutableState loadingState;
    public final MutableIntState pageState;
    public final MutableIntState pageCountState;
    public final MutableState queryState;
    public final MutableState hasErrorState;
    public final MutableState endReachedState;
    public final MutableState selectedState;
    public final MutableState lastUpdatedState;
    public final MutableIntState lastVisibleState;
    public final MutableState ownerState;
    public final PatreonAuthClient client;

    /**
     * The parameter order differs from the field order. The MutableState values come first, then
     * the three MutableIntState values, then slot, client and query. Callers must keep this order,
     * because many parameters share a type and a swap would still compile.
     */
    public HomeStateInvoker(CoroutineScope scope, MutableState itemsState,
                            MutableState errorState, MutableState searchState,
                            MutableState categoryState, MutableState tagState,
                            MutableState loadingMoreState, MutableState refreshingState,
                            MutableState loadingState, MutableState queryState,
                            MutableState hasErrorState, MutableState endReachedState,
                            MutableState selectedState, MutableState lastUpdatedState,
                            MutableState ownerState, MutableIntState pageState,
                            MutableIntState pageCountState, MutableIntState lastVisibleState,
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
        MutableIntState lastVisibleState = this.lastVisibleState;
        MutableState ownerState = this.ownerState;
        MutableState itemsState = this.itemsState;
        MutableState errorState = this.errorState;
        MutableState searchState = this.searchState;
        MutableState categoryState = this.categoryState;
        MutableState tagState = this.tagState;
        MutableState loadingMoreState = this.loadingMoreState;
        OwnedSlot slot = this.slot;
        CoroutineScope scope = this.scope;
        MutableState refreshingState = this.refreshingState;
        MutableState loadingState = this.loadingState;
        MutableIntState pageState = this.pageState;
        MutableIntState pageCountState = this.pageCountState;
        AppScreens.applyCategoryFilter(scope, itemsState, errorState, searchState, categoryState, tagState, loadingMoreState, refreshingState, loadingState, queryState, hasErrorState, endReachedState, selectedState, lastUpdatedState, ownerState, pageState, pageCountState, lastVisibleState, slot, client, query);
        return Unit.INSTANCE;
    }
}
