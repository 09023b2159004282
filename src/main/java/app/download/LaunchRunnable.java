/*
 * Bridges a plain Runnable callback to a coroutine launch for an installed game. run passes the
 * captured context, game and two Compose states to GameLaunchCoroutine and starts it with launch,
 * returning before the coroutine finishes.
 */
package app.download;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * Runnable that builds a new GameLaunchCoroutine on every run and launches it in the
 * captured scope, so repeated runs never share one coroutine object.
 */
public final class LaunchRunnable implements Runnable {
    public final CoroutineScope scope;
    public final Context context;
    public final InstalledGame game;
    public final MutableState state;
    public final MutableState progress;

    /**
     * The constructor takes the two states before context and game, unlike the field order. Both
     * states have type MutableState, so swapping them would compile.
     */
    public LaunchRunnable(CoroutineScope scope, MutableState state,
                          MutableState progress, Context context,
                          InstalledGame game) {
        this.scope = scope;
        this.context = context;
        this.game = game;
        this.state = state;
        this.progress = progress;
    }

    @Override
    public final void run() {
        InstalledGame game = this.game;
        MutableState state = this.state;
        MutableState progress = this.progress;
        Context context = this.context;
        GameLaunchCoroutine launcher = new GameLaunchCoroutine(context, game,
                state, progress, null);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, launcher);
    }
}
