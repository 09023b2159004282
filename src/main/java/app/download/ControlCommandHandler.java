/*
 * Coroutine body that consumes one code-control command on the home screen and turns it into a
 * home-feed action. The action can change the category filter, set the search query and reload,
 * toggle grid layout, open a web page, or load the next page. All list, paging, loading and error
 * states are shared Compose states, passed unchanged to AppScreens.applyCategoryFilter or
 * AppScreens.loadHomeFeed, which do the work. create copies every captured value into a fresh
 * instance for each start, and invoke runs that body directly. onDone runs after every non-null
 * command, whether the action returns normally or throws.
 */
package app.download;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import app.api.PatreonAuthClient;
import java.util.List;
import kotlin.ResultKt;
import kotlin.text.StringsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ControlCommandHandler extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Command to consume. When it is null, invokeSuspend returns at once and onDone is not called.
     */
    public final CodeControlCommand command;
    public final Function1 onLayoutChanged;
    /**
     * Layout at the time the handler was built. The layout-toggle action passes its negation to
     * onLayoutChanged.
     */
    public final boolean gridLayout;
    public final Context context;
    /**
     * Called once per non-null command: on the normal path, or just before an error from the
     * action is rethrown.
     */
    public final Function0 onDone;
    public final MutableState query;
    public final OwnedSlot slot;
    public final CoroutineScope scope;
    public final MutableState refreshing;
    public final MutableState loading;
    public final MutableIntState page;
    public final MutableIntState pageCount;
    public final MutableState loadingMore;
    public final MutableState items;
    public final MutableState errorMessage;
    public final MutableState hasError;
    public final MutableState endReached;
    public final MutableState selected;
    public final MutableState lastUpdated;
    public final MutableIntState lastVisible;
    public final MutableState owner;
    public final PatreonAuthClient client;
    public final MutableState categoryState;
    public final MutableState tagState;
    public final MutableState searchState;

    public ControlCommandHandler(CodeControlCommand command, Function1 onLayoutChanged, boolean gridLayout, Context context, Function0 onDone, MutableState query, OwnedSlot slot, CoroutineScope scope, MutableState refreshing, MutableState loading, MutableIntState page, MutableIntState pageCount, MutableState loadingMore, MutableState items, MutableState errorMessage, MutableState hasError, MutableState endReached, MutableState selected, MutableState lastUpdated, MutableIntState lastVisible, MutableState owner, PatreonAuthClient client, MutableState categoryState, MutableState tagState, MutableState searchState, Continuation continuation) {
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

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        MutableState tagState = this.tagState;
        MutableState searchState = this.searchState;
        return new ControlCommandHandler(this.command, this.onLayoutChanged, this.gridLayout, this.context, this.onDone, this.query, this.slot, this.scope, this.refreshing, this.loading, this.page, this.pageCount, this.loadingMore, this.items, this.errorMessage, this.hasError, this.endReached, this.selected, this.lastUpdated, this.lastVisible, this.owner, this.client, this.categoryState, tagState, searchState, continuation);
    }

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
        // Rethrows at once if the coroutine was resumed with a failure result, before the command
        // is read.
        ResultKt.throwOnFailure(obj);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        CodeControlCommand command = this.command;
        if (command == null) {
            return unit;
        }
        try {
            String value = command.value;
            Log.i("PortalControl", "Home consumes code-control command: " + command);
            switch (command.action) {
                case "home-filter": {
                    String target = command.target;
                    // target replaces value unless isBlank holds for it. If isBlank holds for the
                    // chosen string, the label 全部 ("all") is used instead.
                    if (!StringsKt.isBlank(target)) {
                        value = target;
                    }
                    String label = StringsKt.isBlank(value) ? "全部" : value;
                    // The label is passed last to applyCategoryFilter. For example, target " "
                    // with value "RPG" gives label RPG, and both blank give 全部.
                    AppScreens.applyCategoryFilter(this.scope, this.items, this.errorMessage, this.searchState, this.categoryState, this.tagState, this.loadingMore, this.refreshing, this.loading, this.query, this.hasError, this.endReached, this.selected, this.lastUpdated, this.owner, this.page, this.pageCount, this.lastVisible, this.slot, this.client, label);
                    break;
                }

                case "home-search": {
                    List pixelDrainHosts = AppConstants.pixelDrainHosts;
                    // The query is replaced before the reload so that loadHomeFeed sees the new
                    // text. This path passes true, while the load-more path passes false.
                    this.query.setValue(value);
                    AppScreens.loadHomeFeed(this.slot, this.scope, this.refreshing, this.loading, this.page, this.pageCount, this.loadingMore, this.items, this.errorMessage, this.query, this.hasError, this.endReached, this.selected, this.lastUpdated, this.lastVisible, this.owner, this.client, this.categoryState, this.tagState, true);
                    break;
                }

                case "home-layout-toggle":
                    // Sends the opposite of the layout captured at construction.
                    this.onLayoutChanged.invoke(!this.gridLayout);
                    break;

                case "home-content-cutoff-footer":
                    // Opens a fixed site address in a Custom Tab built with default builder
                    // settings.
                    new CustomTabsIntent.Builder().build().launchUrl(this.context, Uri.parse("https://portal.example/"));
                    break;

                case "home-search-button":
                    // Reloads with whatever query is already set, unlike home-search, which first
                    // replaces it with the command value.
                    AppScreens.loadHomeFeed(this.slot, this.scope, this.refreshing, this.loading, this.page, this.pageCount, this.loadingMore, this.items, this.errorMessage, this.query, this.hasError, this.endReached, this.selected, this.lastUpdated, this.lastVisible, this.owner, this.client, this.categoryState, this.tagState, true);
                    break;

                case "home-load-more": {
                    MutableIntState page = this.page;
                    List pixelDrainHosts = AppConstants.pixelDrainHosts;
                    // Requests a page only while pages remain and neither loadingMore nor loading
                    // is true, so a command that arrives during a load is dropped. For example,
                    // page 3 of 3 does nothing.
                    if (page.getIntValue() < this.pageCount.getIntValue() && !(Boolean) this.loadingMore.getValue() && !(Boolean) this.loading.getValue()) {
                        AppScreens.loadHomeFeed(this.slot, this.scope, this.refreshing, this.loading, this.page, this.pageCount, this.loadingMore, this.items, this.errorMessage, this.query, this.hasError, this.endReached, this.selected, this.lastUpdated, this.lastVisible, this.owner, this.client, this.categoryState, this.tagState, false);
                    }
                    break;
                }

                default:
                    // Unknown actions do nothing but still count as consumed, so onDone still
                    // runs.
                    break;
            }
        } catch (Throwable th) {
            finish.invoke();
            throw th;
        }
        finish.invoke();
        return unit;
    }
}
