/*
 * Resume point for LinkUtils.checkStartupConnectivity. Kotlin's coroutine machinery calls
 * invokeSuspend with the outcome of the awaited step. The public fields are typed slots for that
 * call's locals and its progress label between resumptions.
 */
package app.download;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.compose.runtime.MutableState;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AtomicLockContinuation extends ContinuationImpl {
    public Object owner;
    public Object key;
    public MutableState state;
    public Object value;
    public AtomicBoolean lock;
    public Object result;
    public int label;

    public AtomicLockContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit tells checkStartupConnectivity it is being re-entered with this
        // existing continuation, so it reuses this object instead of wrapping a new one.
        label |= Integer.MIN_VALUE;
        return LinkUtils.checkStartupConnectivity(null, null, null, null, null, this);
    }
}
