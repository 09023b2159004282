/*
 * Suspend-state frame for AppScreens.resolveDownload. When resumed, it stores the result and calls
 * resolveDownload again with two null arguments and itself, so the function takes its progress
 * from this frame's label and not from those arguments.
 */
package app.download;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationState extends ContinuationImpl {
    public Object result;
    public int label;

    public ContinuationState(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumption through this continuation.
        this.label |= Integer.MIN_VALUE;
        return AppScreens.resolveDownload(null, null, this);
    }
}
