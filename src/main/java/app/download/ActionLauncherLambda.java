/*
 * Packages a launchGameAction call as a no-argument Kotlin function. The constructor captures a
 * context, an installed game, a state holder and an activity-result launcher. Each invoke passes
 * those same four values to LinkUtils.launchGameAction and returns Unit. Nothing is cached between
 * calls, so invoking it twice launches the action twice.
 */
package app.download;

import android.content.Context;

import androidx.activity.compose.ManagedActivityResultLauncher;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Zero-argument action that runs {@link LinkUtils#launchGameAction} with the captured
 * context, game, state and launcher.
 */
public final class ActionLauncherLambda implements Function0 {
    /**
     * Chooses a branch in invoke, but every branch, including default, makes the identical call,
     * so any value behaves the same.
     */
    public final int variant;
    public final Context context;
    public final InstalledGame game;
    public final MutableState state;
    public final ManagedActivityResultLauncher launcher;

    /**
     * Variant is the last constructor argument even though it is the first field assigned.
     */
    public ActionLauncherLambda(Context context, InstalledGame game, MutableState state, ManagedActivityResultLauncher launcher, int variant) {
        this.variant = variant;
        this.context = context;
        this.game = game;
        this.state = state;
        this.launcher = launcher;
    }

    @Override
    public final Object invoke() {
        Unit result;
        switch (this.variant) {
            case 0:
                LinkUtils.launchGameAction(this.context, this.game, this.state, this.launcher);
                result = Unit.INSTANCE;
                return result;
            case 1:
                LinkUtils.launchGameAction(this.context, this.game, this.state, this.launcher);
                result = Unit.INSTANCE;
                return result;
            case 2:
                LinkUtils.launchGameAction(this.context, this.game, this.state, this.launcher);
                result = Unit.INSTANCE;
                return result;
            case 3:
                LinkUtils.launchGameAction(this.context, this.game, this.state, this.launcher);
                result = Unit.INSTANCE;
                return result;
            default:
                LinkUtils.launchGameAction(this.context, this.game, this.state, this.launcher);
                result = Unit.INSTANCE;
                return result;
        }
    }
}
