/*
 * Holds state for a suspended getDownload call on the client. When resumed, invokeSuspend stores
 * the resumed value in result and calls getDownload again, passing this object as the
 * continuation.
 */
package app.api;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetDownloadContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final PatreonAuthClient client;

    public GetDownloadContinuation(PatreonAuthClient patreonAuthClient, ContinuationImpl continuation) {
        super(continuation);
        this.client = patreonAuthClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit tells the callee it is being resumed through this continuation
        this.state |= Integer.MIN_VALUE;
        return this.client.getDownload(0, this);
    }
}
