package app.download;

import android.content.Context;

/**
 * Runnable that builds a new GameLaunchCoroutine on every run and hands it to D2.E_2.t with the
 * captured scope, so repeated runs never share one coroutine object.
 */
public final class LaunchRunnable implements Runnable {
    public final I2.c_2 scope;
    public final Context context;
    public final InstalledGame game;
    public final L.b0_2 state;
    public final L.b0_2 progress;

    public LaunchRunnable(I2.c_2 scope, L.b0_2 state,
                          L.b0_2 progress, Context context,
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
        L.b0_2 state = this.state;
        L.b0_2 progress = this.progress;
        Context context = this.context;
        GameLaunchCoroutine launcher = new GameLaunchCoroutine(context, game,
                state, progress, null);
        D2.E_2.t(scope, null, null, launcher, 3);
    }
}
