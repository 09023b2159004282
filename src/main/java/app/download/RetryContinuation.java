/*
 * Resume point for DownloadRegistry.resolveLink on the registry instance given at construction.
 * invokeSuspend stores the result, flags re-entry through the sign bit of state, and calls
 * resolveLink again with null arguments and this continuation.
 */
package app.download;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final DownloadRegistry owner;

    public RetryContinuation(DownloadRegistry owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.resolveLink(null, null, null, null, this);
    }
}
