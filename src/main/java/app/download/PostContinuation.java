/*
 * Saved state for the suspend function AppConstants.loadDownloads: its fields keep the callback,
 * post, flag and UI states across suspension, and label records the resume point.
 */
package app.download;

import com.fenrotix.game.data.GamePostDto;

import androidx.compose.runtime.MutableState;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

public final class PostContinuation extends ContinuationImpl {

    public Function0 callback;

    public GamePostDto post;

    public boolean enabled;

    public MutableState loading;

    public MutableState error;

    public MutableState selected;

    public MutableState expanded;

    public MutableState visible;

    public Object result;

    public int label;

    public PostContinuation(Continuation d) {
        super(d);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Setting the sign bit of label marks a resume, so loadDownloads reads its state from this
        // object rather than from the null and false arguments.
        this.label |= Integer.MIN_VALUE;
        return AppConstants.loadDownloads(null, null, null, null, null, null, null, null, false, this);
    }
}
