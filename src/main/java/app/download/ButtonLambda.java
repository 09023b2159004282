package app.download;

/**
 * Carries the arguments for showSplashWithRetry and passes them on unchanged.
 */
public final class ButtonLambda implements s2.e_2 {
    public final String $status;
    public final boolean $loading;
    public final s2.a_2 $onClick;
    public final boolean $canRetry;
    public final boolean $canExit;
    public final int $$changed;

    public ButtonLambda(String status, boolean loading, s2.a_2 onClick, boolean canRetry, boolean canExit, int changed) {
        this.$status = status;
        this.$loading = loading;
        this.$onClick = onClick;
        this.$canRetry = canRetry;
        this.$canExit = canExit;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object flags) {
        L.p_2 composer = (L.p_2) composerArg;
        ((Integer) flags).getClass();
        int updatedFlags = L.d_2.Y(this.$$changed | 1);
        boolean canRetry = this.$canRetry;
        boolean canExit = this.$canExit;
        AppConstants.showSplashWithRetry($status, $loading, $onClick, canRetry, canExit, composer, updatedFlags);
        return f2.D_2.a;
    }
}
