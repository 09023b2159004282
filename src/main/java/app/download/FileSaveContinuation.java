/*
 * Resume point for LinkUtils.saveToDownloads. invokeSuspend keeps the awaited result, marks
 * re-entry with the sign bit of state, and calls the function again with null arguments, so
 * context, source, name and size must be read back from this object.
 */
package app.download;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FileSaveContinuation extends ContinuationImpl {
    public Context context;
    public Object source;
    public String name;
    public long size;
    public Object result;
    public int state;

    public FileSaveContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        state |= Integer.MIN_VALUE;
        return LinkUtils.saveToDownloads(null, null, null, this);
    }
}
