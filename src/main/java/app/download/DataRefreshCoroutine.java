/*
 * Starts a SaveListLoader as a child job of the stored scope and hands it the list, selection,
 * loading, error and visibility states together with the context and InstalledGame. The block
 * itself is a two-argument suspend function. invoke makes a fresh instance for each run and
 * executes its body at once, so the caller gets control back as soon as the loader is scheduled.
 * The loader is launched into the captured scope, not into the scope passed to invoke, so its
 * lifetime follows the captured one.
 */
package app.download;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * Never suspends. invokeSuspend launches a new SaveListLoader in scope and returns Unit.
 */
public final class DataRefreshCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The scope the loader is launched in. It is captured at construction, not taken from invoke's
     * scope argument.
     */
    public final CoroutineScope scope;
    /**
     * This class never reads or writes the MutableState fields; it only forwards them to
     * SaveListLoader.
     */
    public final MutableState items;
    public final MutableState selected;
    public final MutableState loading;
    public final Context context;
    /**
     * Forwarded to SaveListLoader between the context and the error state.
     */
    public final InstalledGame repository;
    public final MutableState error;
    public final MutableState visible;

    public DataRefreshCoroutine(CoroutineScope scope, MutableState items, MutableState selected, MutableState loading, Context context, InstalledGame repository, MutableState error, MutableState visible, Continuation continuation) {
        // Arity 2 matches Function2: a receiver scope and a continuation.
        super(2, continuation);
        this.scope = scope;
        this.items = items;
        this.selected = selected;
        this.loading = loading;
        this.context = context;
        this.repository = repository;
        this.error = error;
        this.visible = visible;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        MutableState visible = this.visible;
        CoroutineScope scope = this.scope;
        InstalledGame installedGame = this.repository;
        // The argument order mirrors the constructor: scope leads and visible comes last, before
        // the continuation. Every state object is shared with the new instance rather than copied.
        return new DataRefreshCoroutine(scope, this.items, this.selected, this.loading, this.context, installedGame, this.error, visible, continuation);
    }

    @Override
    public final Object invoke(Object scopeObj, Object continuationObj) {
        // The casts throw ClassCastException if invoke is given anything other than a
        // CoroutineScope and a Continuation.
        DataRefreshCoroutine dataRefresh = (DataRefreshCoroutine) create((CoroutineScope) scopeObj, (Continuation) continuationObj);
        Unit unit = Unit.INSTANCE;
        dataRefresh.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure delivered as the resume result is rethrown before anything is launched.
        ResultKt.throwOnFailure(result);
        MutableState visible = this.visible;
        CoroutineScope scope = this.scope;
        InstalledGame installedGame = this.repository;
        List hosts = AppConstants.pixelDrainHosts;
        // EmptyCoroutineContext adds nothing, so the child inherits the scope's dispatcher and
        // job. CoroutineStart.DEFAULT schedules it immediately without waiting for it, and
        // cancelling the scope cancels the loader.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SaveListLoader(this.items, this.selected, this.loading, this.context, installedGame, this.error, visible));
        return Unit.INSTANCE;
    }
}
