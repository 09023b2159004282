/*
 * The cleanup handle returned from a Compose DisposableEffect. When the effect is disposed, the
 * current value of a MutableState is handed to a callback. The mode decides whether that value is
 * treated as a ServiceState or a FeedState.
 */
package app.download;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.MutableState;

import app.ralsavo.ServiceState;

import kotlin.jvm.functions.Function1;

public final class StateObserver implements DisposableEffectResult {
    public final Function1 callback;
    public final MutableState state;
    /**
     * 0 casts the value to ServiceState; any other number casts it to FeedState.
     */
    public final int mode;

    public StateObserver(int mode, MutableState state, Function1 callback) {
        this.mode = mode;
        this.callback = callback;
        this.state = state;
    }

    // Hands the current value of the state to the callback.
    @Override
    public final void dispose() {
        switch (this.mode) {
            case 0:
                // The value is read at dispose time, not at construction. A non-matching type
                // throws ClassCastException, while null passes through to the callback.
                ServiceState vpnState = (ServiceState) this.state.getValue();
                this.callback.invoke(vpnState);
                return;
            default:
                FeedState cache = (FeedState) this.state.getValue();
                this.callback.invoke(cache);
                return;
        }
    }
}
