/*
 * A no-argument action behind session screen buttons, built by one of two constructors that decide
 * what the Object fields scope and state hold. In modes 0 and 1 they hold a CoroutineScope and a
 * PatreonAuthClient, and invoke launches a coroutine built from the auth client, the SessionStore,
 * the context and the nine shared MutableStates. In the other mode both hold MutableStates. invoke
 * then clears the input, lowers the flag, hands every state to AppConstants.resetLoginState and
 * closes the activity task. All of these states are shared with the caller.
 */
package app.download;

import android.app.Activity;
import android.content.Context;

import androidx.compose.runtime.MutableState;

import app.api.PatreonAuthClient;
import app.api.SessionStore;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class TaskLauncher implements Function0 {
    public final MutableState dataState;
    public final MutableState errorState;
    public final MutableState flagField;
    public final MutableState inputField;
    public final MutableState loadingState;
    public final MutableState pendingState;
    public final MutableState resultState;
    public final SessionStore config;
    public final MutableState retryState;

    public final MutableState cancelState;
    public final Context context;
    /**
     * Holds a CoroutineScope in modes 0 and 1, or a MutableState from the second constructor.
     * invoke casts it to match the branch, so a mismatch throws ClassCastException.
     */
    public final Object scope;
    /**
     * Holds the PatreonAuthClient in modes 0 and 1, or a MutableState from the second constructor.
     * It is cast in the same way as scope.
     */
    public final Object state;
    /**
     * 0 and 1 choose a launch branch; every other value, including a mode other than 2 passed to
     * the first constructor, runs the reset branch.
     */
    public final int mode;

    /**
     * Used for modes 0 and 1. scope must be a CoroutineScope and authClient is kept in state, because
     * invoke casts both back to those types.
     */
    public TaskLauncher(CoroutineScope scope, PatreonAuthClient authClient, SessionStore config, Context context, MutableState inputField, MutableState flagField, MutableState loadingState, MutableState errorState, MutableState resultState, MutableState dataState, MutableState pendingState, MutableState retryState, MutableState cancelState, int mode) {
        this.mode = mode;
        this.scope = scope;
        this.state = authClient;
        this.config = config;
        this.context = context;
        this.inputField = inputField;
        this.flagField = flagField;
        this.loadingState = loadingState;
        this.errorState = errorState;
        this.resultState = resultState;
        this.dataState = dataState;
        this.pendingState = pendingState;
        this.retryState = retryState;
        this.cancelState = cancelState;
    }

    /**
     * Always sets mode 2, so scope and state here are MutableStates, and the reset branch can cast
     * them safely.
     */
    public TaskLauncher(Context context, MutableState inputField, MutableState flagField, SessionStore config, MutableState loadingState, MutableState errorState, MutableState resultState, MutableState dataState, MutableState pendingState, MutableState retryState, MutableState cancelState, MutableState scope, MutableState state) {
        this.mode = 2;
        this.context = context;
        this.inputField = inputField;
        this.flagField = flagField;
        this.config = config;
        this.loadingState = loadingState;
        this.errorState = errorState;
        this.resultState = resultState;
        this.dataState = dataState;
        this.pendingState = pendingState;
        this.retryState = retryState;
        this.cancelState = cancelState;
        this.scope = scope;
        this.state = state;
    }

    // Modes 0 and 1 launch a coroutine in the scope; mode 2 resets the login state and closes the task.
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                HomeDataLoader homeDataLoader = new HomeDataLoader((PatreonAuthClient) this.state, this.config, this.context, this.inputField, this.flagField, this.loadingState, this.errorState, this.resultState, this.dataState, this.pendingState, this.retryState, this.cancelState, null);
                // launch adds nothing to the scope's context and starts the coroutine right away.
                // The Job is not kept, and invoke returns before loading ends, so the coroutine's
                // lifetime and cancellation follow the scope.
                BuildersKt.launch((CoroutineScope) this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, homeDataLoader);
                return Unit.INSTANCE;
            case 1:
                FetchAndApplyCoroutine fetchAndApplyCoroutine = new FetchAndApplyCoroutine((PatreonAuthClient) this.state, this.config, this.context, this.inputField, this.flagField, this.loadingState, this.errorState, this.resultState, this.dataState, this.pendingState, this.retryState, this.cancelState, null);
                BuildersKt.launch((CoroutineScope) this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, fetchAndApplyCoroutine);
                return Unit.INSTANCE;
            default:
                // The input is emptied and the flag set to false before resetLoginState runs.
                this.inputField.setValue("");
                AppConstants.setFlag(this.flagField, false);
                SessionStore sessionStore = this.config;
                MutableState loadingState = this.loadingState;
                MutableState errorState = this.errorState;
                MutableState resultState = this.resultState;
                MutableState scopeState = (MutableState) this.scope;
                MutableState stateHolder = (MutableState) this.state;
                Context context = this.context;
                AppConstants.resetLoginState(context, sessionStore, loadingState, errorState, resultState, this.dataState, this.pendingState, this.retryState, this.cancelState, scopeState, stateHolder);
                // findActivity can return null, for example when the context is not backed by an
                // Activity. In that case the login state is still reset, but no task is closed.
                Activity activity = AppConstants.findActivity(context);
                if (activity != null) {
                    // Finishes the activity and removes its task from the recent-tasks list.
                    activity.finishAndRemoveTask();
                }
                return Unit.INSTANCE;
        }
    }
}
