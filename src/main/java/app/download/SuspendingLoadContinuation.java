/*
 * Resumption object for LinkUtils.suspendingLoad; besides the result and label it has slots for a
 * VPN snapshot, a long, a context and a proxy mode.
 */
package app.download;

import android.content.Context;
import app.ralsavo.ProxyMode;
import app.ralsavo.RalsaVoVpnSnapshot;

/**
 * Continuation state for {@link LinkUtils#suspendingLoad}.
 */
public final class SuspendingLoadContinuation extends l2.ContinuationImpl {
    public RalsaVoVpnSnapshot snapshot;
    public long millis;
    public Context context;
    public ProxyMode mode;
    public Object result;
    public int label;

    public SuspendingLoadContinuation(j2.Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Re-entry sets label's sign bit and passes null, 0 and null together with itself.
        this.label |= Integer.MIN_VALUE;
        return LinkUtils.suspendingLoad(null, 0L, null, this);
    }
}
