/*
 * Reads the set from AppConstants.getOtherAppPackages for a context and writes it into a Compose
 * state, packaged as a two-argument suspend block that takes a scope and a continuation. The body
 * runs to completion without suspending, so the lookup happens on the thread that starts the
 * block.
 */
package app.download;

import android.content.Context;

import java.util.Set;

import androidx.compose.runtime.MutableState;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ContextStateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final MutableState state;

    public ContextStateCoroutine(Context context, MutableState state, Continuation continuation) {
        // Arity 2 matches Function2: a receiver scope plus the continuation.
        super(2, continuation);
        this.context = context;
        this.state = state;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The scope value is ignored; each run gets a fresh instance holding the same context and
        // state.
        return new ContextStateCoroutine(this.context, this.state, continuation);
    }

    @Override
    public final Object invoke(Object scopeObj, Object continuationObj) {
        // The first argument must be a CoroutineScope and the second a Continuation, or the casts
        // throw before the lookup runs.
        ContextStateCoroutine contextState = (ContextStateCoroutine) create((CoroutineScope) scopeObj, (Continuation) continuationObj);
        Unit unit = Unit.INSTANCE;
        contextState.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown here, before state is touched.
        ResultKt.throwOnFailure(result);
        Set otherAppPackages = AppConstants.getOtherAppPackages(this.context);
        // Assigning the whole set replaces the previous value, so readers of state switch to the
        // new set in one step.
        this.state.setValue(otherAppPackages);
        return Unit.INSTANCE;
    }
}
