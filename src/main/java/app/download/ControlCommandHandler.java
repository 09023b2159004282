package app.download;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.api.PatreonAuthClient;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Suspend lambda that consumes one CodeControlCommand for the home screen and then reports
 * completion through onDone.
 */
public final class ControlCommandHandler extends SuspendLambda implements Function2 {
    public final CodeControlCommand command;
    public final Function1 onLayoutChanged;
    public final boolean gridLayout;
    public final Context context;
    public final Function0 onDone;
    public final L.b0_2 query;
    public final OwnedSlot slot;
    public final CoroutineScope scope;
    public final L.b0_2 refreshing;
    public final L.b0_2 loading;
    public final L.f0_2 page;
    public final L.f0_2 pageCount;
    public final L.b0_2 loadingMore;
    public final L.b0_2 items;
    public final L.b0_2 errorMessage;
    public final L.b0_2 hasError;
    public final L.b0_2 endReached;
    public final L.b0_2 selected;
    public final L.b0_2 lastUpdated;
    public final L.f0_2 lastVisible;
    public final L.b0_2 owner;
    public final PatreonAuthClient client;
    public final L.b0_2 categoryState;
    public final L.b0_2 tagState;
    public final L.b0_2 searchState;

    public ControlCommandHandler(CodeControlCommand command, Function1 onLayoutChanged, boolean gridLayout, Context context, Function0 onDone, L.b0_2 query, OwnedSlot slot, CoroutineScope scope, L.b0_2 refreshing, L.b0_2 loading, L.f0_2 page, L.f0_2 pageCount, L.b0_2 loadingMore, L.b0_2 items, L.b0_2 errorMessage, L.b0_2 hasError, L.b0_2 endReached, L.b0_2 selected, L.b0_2 lastUpdated, L.f0_2 lastVisible, L.b0_2 owner, PatreonAuthClient client, L.b0_2 categoryState, L.b0_2 tagState, L.b0_2 searchState, Continuation continuation) {
        super(2, continuation);
        this.command = command;
        this.onLayoutChanged = onLayoutChanged;
        this.gridLayout = gridLayout;
        this.context = context;
        this.onDone = onDone;
        this.query = query;
        this.slot = slot;
        this.scope = scope;
        this.refreshing = refreshing;
        this.loading = loading;
        this.page = page;
        this.pageCount = pageCount;
        this.loadingMore = loadingMore;
        this.items = items;
        this.errorMessage = errorMessage;
        this.hasError = hasError;
        this.endReached = endReached;
        this.selected = selected;
        this.lastUpdated = lastUpdated;
        this.lastVisible = lastVisible;
        this.owner = owner;
        this.client = client;
        this.categoryState = categoryState;
        this.tagState = tagState;
        this.searchState = searchState;
    }

    /**
     * Copies every captured value into a new instance bound to the given continuation. The scope
     * argument is ignored.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        L.b0_2 tagState = this.tagState;
        L.b0_2 searchState = this.searchState;
        return new ControlCommandHandler(this.command, this.onLayoutChanged, this.gridLayout, this.context, this.onDone, this.query, this.slot, this.scope, this.refreshing, this.loading, this.page, this.pageCount, this.loadingMore, this.items, this.errorMessage, this.hasError, this.endReached, this.selected, this.lastUpdated, this.lastVisible, this.owner, this.client, this.categoryState, tagState, searchState, continuation);
    }

    /**
     * Runs the fresh copy directly. invokeSuspend never suspends, so the result is always Unit.
     */
    @Override
    public final Object invoke(Object o, Object o1) {
        ControlCommandHandler handler = (ControlCommandHandler) create((CoroutineScope) o, (Continuation) o1);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        handler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Function0 finish = this.onDone;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        n0.c_2.M(obj);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        CodeControlCommand command = this.command;
        // A null command returns without calling onDone. Every other path, including unknown
        // actions and thrown errors, calls it exactly once.
        if (command == null) {
            return unit;
        }
        try {
            String value = command.value;
            Log.i("PortalControl", "Home consumes code-control command: " + command);
            switch (command.action) {
                case "home-filter": {
                    String target = command.target;
                    // target replaces value unless A2.q_2.r0 holds for it. If r0 holds for the
                    // chosen string, the label 全部 ("all") is used instead.
                    if (!A2.q_2.r0(target)) {
                        value = target;
                    }
                    String label = A2.q_2.r0(value) ? "全部" : value;
                    AppScreens.applyCategoryFilter(this.scope, this.items, this.errorMessage, this.searchState, this.categoryState, this.tagState, this.loadingMore, this.refreshing, this.loading, this.query, this.hasError, this.endReached, this.selected, this.lastUpdated, this.owner, this.page, this.pageCount, this.lastVisible, this.slot, this.client, label);
                    break;
                }

                case "home-search": {
                    List pixelDrainHosts = AppScreens.pixelDrainHosts;
                    // The query is written before loadHomeFeed, which receives the same query
                    // state. true is the flag every search path passes.
                    this.query.setValue(value);
                    AppScreens.loadHomeFeed(this.slot, this.scope, this.refreshing, this.loading, this.page, this.pageCount, this.loadingMore, this.items, this.errorMessage, this.query, this.hasError, this.endReached, this.selected, this.lastUpdated, this.lastVisible, this.owner, this.client, this.categoryState, this.tagState, true);
                    break;
                }

                case "home-layout-toggle":
                    // Flips the gridLayout value captured when this handler was made, not any
                    // later value.
                    this.onLayoutChanged.invoke(!this.gridLayout);
                    break;

                case "home-content-cutoff-footer":
                    // Opens a fixed page URI with the captured context. value and target are
                    // ignored.
                    new L.S_2(1).a().A(this.context, Uri.parse("https://portal.example/"));
                    break;

                case "home-search-button":
                    // Reloads with the query already in state, unlike home-search, which writes
                    // value first.
                    AppScreens.loadHomeFeed(this.slot, this.scope, this.refreshing, this.loading, this.page, this.pageCount, this.loadingMore, this.items, this.errorMessage, this.query, this.hasError, this.endReached, this.selected, this.lastUpdated, this.lastVisible, this.owner, this.client, this.categoryState, this.tagState, true);
                    break;

                case "home-load-more": {
                    L.f0_2 page = this.page;
                    List pixelDrainHosts = AppScreens.pixelDrainHosts;
                    // Only page < pageCount and the two loading flags guard this. Unlike the
                    // scroll trigger, endReached and hasError are not checked.
                    if (page.f() < this.pageCount.f() && !(Boolean) this.loadingMore.getValue() && !(Boolean) this.loading.getValue()) {
                        AppScreens.loadHomeFeed(this.slot, this.scope, this.refreshing, this.loading, this.page, this.pageCount, this.loadingMore, this.items, this.errorMessage, this.query, this.hasError, this.endReached, this.selected, this.lastUpdated, this.lastVisible, this.owner, this.client, this.categoryState, this.tagState, false);
                    }
                    break;
                }

                default:
                    break;
            }
        } catch (Throwable th) {
            // onDone runs before the error is rethrown, so a failing action still signals
            // completion.
            finish.invoke();
            throw th;
        }
        finish.invoke();
        return unit;
    }
}
