package app.download;

import android.content.Context;

/**
 * Zero-argument action that runs {@link LinkUtils#launchGameAction} with the captured
 * context, game, state and launcher.
 */
public final class ActionLauncherLambda implements s2.Function0 {
    /**
     * The variant is kept but does not change what invoke does.
     */
    public final int variant;
    public final Context context;
    public final InstalledGame game;
    public final L.b0_2 state;
    public final c.h_2 launcher;

    public ActionLauncherLambda(Context context, InstalledGame game, L.b0_2 state, c.h_2 launcher, int variant) {
        this.variant = variant;
        this.context = context;
        this.game = game;
        this.state = state;
        this.launcher = launcher;
    }

    /**
     * Every variant, including any value above 3, makes the identical call with the same captured
     * arguments.
     */
    @Override
    public final Object invoke() {
        f2.Unit result;
        switch (this.variant) {
            case 0:
                LinkUtils.launchGameAction(this.context, this.game, this.state, this.launcher);
                result = f2.Unit.INSTANCE;
                return result;
            case 1:
                LinkUtils.launchGameAction(this.context, this.game, this.state, this.launcher);
                result = f2.Unit.INSTANCE;
                return result;
            case 2:
                LinkUtils.launchGameAction(this.context, this.game, this.state, this.launcher);
                result = f2.Unit.INSTANCE;
                return result;
            case 3:
                LinkUtils.launchGameAction(this.context, this.game, this.state, this.launcher);
                result = f2.Unit.INSTANCE;
                return result;
            default:
                LinkUtils.launchGameAction(this.context, this.game, this.state, this.launcher);
                result = f2.Unit.INSTANCE;
                return result;
        }
    }
}
