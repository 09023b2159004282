package app.api;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state for PatreonAuthClient.startPatreonAuth. L$0 and label record where the suspended call
 * resumes.
 */
public final class StartPatreonAuthContinuation extends ContinuationImpl {
    public PatreonAuthClient L$0;
    public Object result;
    public int label;
    public final PatreonAuthClient this$0;

    public StartPatreonAuthContinuation(PatreonAuthClient apiClient, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = apiClient;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Sign bit marks a resumption of the suspended call
        this.label |= Integer.MIN_VALUE;
        // Re-enters startPatreonAuth with this continuation so it continues from the saved label.
        return this.this$0.startPatreonAuth(null, this);
    }
}
