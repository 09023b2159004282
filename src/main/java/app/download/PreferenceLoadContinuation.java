/*
 * Resume point for LinkUtils.fetchUpdateApkUrl. invokeSuspend records the awaited result, sets the
 * sign bit of state to signal re-entry, and calls the function again with null arguments, leaving
 * it to restore its context from this object.
 */
package app.download;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PreferenceLoadContinuation extends ContinuationImpl {
    public Context context;
    public Object result;
    public int state;

    public PreferenceLoadContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        state |= Integer.MIN_VALUE;
        return LinkUtils.fetchUpdateApkUrl(null, null, this);
    }
}
