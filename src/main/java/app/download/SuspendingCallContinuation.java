/*
 * Resumption object for LinkUtils.suspendingCall that saves its result and calls back into it.
 */
package app.download;

/**
 * Continuation state for {@link LinkUtils#suspendingCall}.
 */
public final class SuspendingCallContinuation extends l2.ContinuationImpl {
    public Object result;
    public int label;

    public SuspendingCallContinuation(j2.Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets label's sign bit while keeping its low bits, then re-enters with a null first
        // argument.
        this.label |= Integer.MIN_VALUE;
        return LinkUtils.suspendingCall(null, this);
    }
}
