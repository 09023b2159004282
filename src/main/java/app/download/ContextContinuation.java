/*
 * Resume point for LinkUtils.resolveApkDownloadUrl. invokeSuspend stores the awaited result, sets
 * the sign bit of state to flag re-entry, and calls the function again with null arguments, so the
 * function must restore its inputs from this object.
 */
package app.download;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContextContinuation extends ContinuationImpl {
    public Context context;
    public String name;
    public Object result;
    public int state;

    public ContextContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        state |= Integer.MIN_VALUE;
        return LinkUtils.resolveApkDownloadUrl(null, null, this);
    }
}
