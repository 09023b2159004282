/*
 * Starts an EmailCodeForm job in a stored coroutine scope and wires it to the loading, error, page
 * index, query, count and visibility states and to the PatreonAuthClient. It is a two-argument
 * suspend block. invoke builds a new instance from the captured fields and runs its body at once,
 * so control returns as soon as the child job is scheduled. The scope given to invoke is not used
 * for the launch, so the child's lifetime follows the scope captured at construction.
 */
package app.download;

import java.util.List;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import app.api.PatreonAuthClient;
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
 * Never suspends. invokeSuspend hands a new CommentsLoader to launch and returns Unit.
 */
public final class ScreenLoadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Lifetime owner for the launched form; cancelling this scope cancels that child job.
     */
    public final CoroutineScope scope;
    /**
     * This class never reads or writes the state fields; it only forwards them to EmailCodeForm in
     * this order.
     */
    public final MutableState loading;
    public final MutableState error;
    public final PatreonAuthClient repository;
    public final MutableIntState pageIndex;
    public final MutableState query;
    public final MutableIntState count;
    public final MutableState visible;

    public ScreenLoadCoroutine(CoroutineScope scope, MutableState loading, MutableState error, PatreonAuthClient repository, MutableIntState pageIndex, MutableState query, MutableIntState count, MutableState visible, Continuation continuation) {
        // Arity 2: the receiver scope plus the continuation.
        super(2, continuation);
        this.scope = scope;
        this.loading = loading;
        this.error = error;
        this.repository = repository;
        this.pageIndex = pageIndex;
        this.query = query;
        this.count = count;
        this.visible = visible;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        CoroutineScope scope = this.scope;
        PatreonAuthClient client = this.repository;
        MutableIntState pageIndex = this.pageIndex;
        MutableState query = this.query;
        // The copy shares every captured state object, so writes made during one run are visible
        // to the next.
        return new ScreenLoadCoroutine(scope, this.loading, this.error, client, pageIndex, query, this.count, this.visible, continuation);
    }

    @Override
    public final Object invoke(Object scopeObj, Object continuationObj) {
        // Arguments other than a CoroutineScope and a Continuation fail these casts before
        // anything is launched.
        ScreenLoadCoroutine screenLoad = (ScreenLoadCoroutine) create((CoroutineScope) scopeObj, (Continuation) continuationObj);
        Unit unit = Unit.INSTANCE;
        screenLoad.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown here, before anything is launched.
        ResultKt.throwOnFailure(result);
        CoroutineScope scope = this.scope;
        PatreonAuthClient client = this.repository;
        List hosts = AppConstants.pixelDrainHosts;
        // The leading true is the first EmailCodeForm argument. EmptyCoroutineContext keeps the
        // scope's dispatcher and job, and DEFAULT schedules the form without waiting for it.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EmailCodeForm(true, this.loading, this.error, client, this.pageIndex, this.query, this.count, this.visible));
        return Unit.INSTANCE;
    }
}
