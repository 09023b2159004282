/*
 * No-argument action that resets login-related UI state through AppConstants.resetLoginState,
 * passing a Context, a SessionStore and nine MutableStates. The two constructors differ only in
 * parameter order and in the variant they set. The Context-first one sets 0: after the reset it
 * also looks up the hosting Activity, finishes it and removes its task. The SessionStore-first one
 * sets 1, which only resets.
 */
package app.download;

import android.app.Activity;
import android.content.Context;

import androidx.compose.runtime.MutableState;

import app.api.SessionStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ScreenResetAction implements Function0<Object> {

    public final int variant;

    public final SessionStore callback;

    public final Context context;

    public final MutableState loading;

    public final MutableState error;

    public final MutableState success;

    public final MutableState retry;

    public final MutableState refresh;

    public final MutableState enabled;

    public final MutableState visible;

    public final MutableState selected;

    public final MutableState expanded;

    /**
     * SessionStore comes first here and the variant is 1, so invoke only resets state.
     */
    public ScreenResetAction(SessionStore callback, Context context, MutableState loading, MutableState error, MutableState success, MutableState retry, MutableState refresh, MutableState enabled, MutableState visible, MutableState selected, MutableState expanded) {
        this.variant = 1;
        this.callback = callback;
        this.context = context;
        this.loading = loading;
        this.error = error;
        this.success = success;
        this.retry = retry;
        this.refresh = refresh;
        this.enabled = enabled;
        this.visible = visible;
        this.selected = selected;
        this.expanded = expanded;
    }

    /**
     * Context comes first here and the variant is 0, so invoke also closes the activity's task.
     */
    public ScreenResetAction(Context context, SessionStore callback, MutableState loading, MutableState error, MutableState success, MutableState retry, MutableState refresh, MutableState enabled, MutableState visible, MutableState selected, MutableState expanded) {
        this.variant = 0;
        this.context = context;
        this.callback = callback;
        this.loading = loading;
        this.error = error;
        this.success = success;
        this.retry = retry;
        this.refresh = refresh;
        this.enabled = enabled;
        this.visible = visible;
        this.selected = selected;
        this.expanded = expanded;
    }

    @Override
    public final Object invoke() {
        // Any variant other than 0 takes the reset-only path; the two helpers share a name and
        // differ only in their parameters.
        switch (this.variant) {
            case 0:
                return invoke$lambda$0(this.context, this.callback, this.loading, this.error, this.success, this.retry, this.refresh, this.enabled, this.visible, this.selected, this.expanded);
            default:
                return invoke$lambda$0();
        }
    }

    // Resets the login state, then closes the hosting activity's task.
    private Object invoke$lambda$0(Context $context, SessionStore $callback, MutableState $loading, MutableState $error, MutableState $success, MutableState $retry, MutableState $refresh, MutableState $enabled, MutableState $visible, MutableState $selected, MutableState $expanded) {
        Activity activity;
        AppConstants.resetLoginState($context, $callback, $loading, $error, $success, $retry, $refresh, $enabled, $visible, $selected, $expanded);
        // Runs after the reset, so the state is already cleared when the task closes; if
        // findActivity returns null, only the reset takes effect.
        activity = AppConstants.findActivity($context);
        if (activity != null) {
            activity.finishAndRemoveTask();
        }
        return Unit.INSTANCE;
    }

    /**
     * Reads the same stored fields that the other helper receives as parameters, so both paths
     * reset identical state.
     */
    private Object invoke$lambda$0() {
        AppConstants.resetLoginState(this.context, this.callback, this.loading, this.error, this.success, this.retry, this.refresh, this.enabled, this.visible, this.selected, this.expanded);
        return Unit.INSTANCE;
    }
}
