/*
 * Continuation frame for AppConstants.loadWithTimeout. It carries the context, timeout and resume
 * result across suspension, and invokeSuspend re-enters loadWithTimeout with this frame.
 */
package app.download;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TimedSuspendContinuation extends ContinuationImpl {
    public Context context;
    public long timeout;
    public Object result;
    public int label;

    @Override
    public Object invokeSuspend(Object obj) {
        result = obj;
        // Setting the sign bit of label marks this frame as resumed, so loadWithTimeout can tell a
        // resumption apart from a first call.
        label |= Integer.MIN_VALUE;
        return AppConstants.loadWithTimeout(null, 0L, this);
    }

    public TimedSuspendContinuation(Continuation completion) {
        super(completion);
    }
}
