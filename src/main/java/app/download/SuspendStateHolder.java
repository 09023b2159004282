/*
 * Suspend-state frame for AppScreens.syncClientState. It keeps the context, auth client, several
 * state references, a text value and the offset, page size and count integers that the function
 * needs across suspension points. When resumed, it records the result and calls syncClientState
 * again with nine null arguments and itself, so the function continues from this frame's label and
 * fields rather than from those arguments.
 */
package app.download;

import android.content.Context;
import app.api.PatreonAuthClient;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendStateHolder extends ContinuationImpl {
    public Context context;
    public PatreonAuthClient client;
    public Object items;
    public L.b0_2 state;
    public L.b0_2 progress;
    public Object lastVisible;
    public Object page;
    public Object query;
    public Object pageCount;
    public String text;
    public int offset;
    public int pageSize;
    public int loadedCount;
    public int totalCount;
    public Object result;
    public int label;

    public SuspendStateHolder(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumption through this continuation.
        this.label |= Integer.MIN_VALUE;
        return AppScreens.syncClientState(null, null, null, null, null, null, null, null, null, this);
    }
}
