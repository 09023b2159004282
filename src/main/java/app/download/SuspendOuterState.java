/*
 * Suspend-state frame for AppScreens.fetchHomeFeed that keeps the value, reset flag and result
 * across suspension. When resumed, it calls fetchHomeFeed with null, null, 0L and false plus
 * itself, so the function takes its progress from this frame rather than from those arguments.
 */
package app.download;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendOuterState extends ContinuationImpl {
    public Object value;
    public boolean reset;
    public Object result;
    public int label;

    public SuspendOuterState(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumption through this continuation.
        this.label |= Integer.MIN_VALUE;
        return AppScreens.fetchHomeFeed(null, null, 0L, false, this);
    }
}
