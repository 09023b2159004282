/*
 * A one-shot suspend block that checks the selected index against a list and clears the selection
 * when the check fails. invoke makes a fresh instance with the same list and selection holder and
 * runs the body directly, returning Unit; nothing in the body suspends.
 */
package app.download;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SelectionResetCoroutine extends SuspendLambda implements Function2 {
    public final List items;
    /**
     * Holds the selected index as a nullable Integer that is read through getValue and cleared
     * through setValue(null).
     */
    public final L.b0_2 selected;

    public SelectionResetCoroutine(List items, L.b0_2 selected, Continuation continuation) {
        super(2, continuation);
        this.items = items;
        this.selected = selected;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SelectionResetCoroutine(this.items, this.selected, continuation);
    }

    @Override
    public final Object invoke(Object scopeObj, Object continuationObj) {
        // The scope argument must be a D2.B_2 to pass this cast; create then ignores it.
        SelectionResetCoroutine selectionReset = (SelectionResetCoroutine) create((D2.B_2) scopeObj, (Continuation) continuationObj);
        Unit unit = Unit.INSTANCE;
        selectionReset.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        n0.c_2.M(result);
        List hosts = LinkUtils.pixelDrainHosts;
        L.b0_2 state = this.selected;
        // Clear the selection once it no longer points at an available item
        if (state.getValue() != null && !g2.n_2.p0(this.items, (Integer) state.getValue())) {
            // A null selection is filtered out before the list check, so g2.n_2.p0 is never called
            // with a null index.
            state.setValue(null);
        }
        return Unit.INSTANCE;
    }
}
