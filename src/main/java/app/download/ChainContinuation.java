/*
 * Resume point for DownloadRegistry.resolveGofile, bound to the registry instance that created it
 * so invokeSuspend can re-enter the same instance method. The sign bit set on state marks
 * re-entry, and all four regular arguments are passed as null.
 */
package app.download;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChainContinuation extends ContinuationImpl {
    public Object source;
    public Object key;
    public Object owner2;
    public GofileDownloadSpec target;
    public Object result;
    public int state;
    public final DownloadRegistry owner;

    public ChainContinuation(DownloadRegistry owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.resolveGofile(null, null, null, null, this);
    }
}
