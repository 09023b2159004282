/*
 * Wraps the arguments of one AppConstants.showSplashWithRetry call as a two-argument function. The
 * constructor stores status, loading, onClick, canRetry, canExit and a changed mask, and invoke
 * replays the call with the composer it receives.
 */
package app.download;

public final class ButtonLambda implements kotlin.jvm.functions.Function2 {
    public final String $status;
    public final boolean $loading;
    public final kotlin.jvm.functions.Function0 $onClick;
    public final boolean $canRetry;
    public final boolean $canExit;
    public final int $$changed;

    public ButtonLambda(String status, boolean loading, kotlin.jvm.functions.Function0 onClick, boolean canRetry, boolean canExit, int changed) {
        this.$status = status;
        this.$loading = loading;
        this.$onClick = onClick;
        this.$canRetry = canRetry;
        this.$canExit = canExit;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object flags) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerArg;
        ((Integer) flags).getClass();
        // The stored mask is OR'd with 1 and passed through updateChangedFlags, and that result,
        // not the raw mask, goes to showSplashWithRetry as its last argument.
        int updatedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        boolean canRetry = this.$canRetry;
        boolean canExit = this.$canExit;
        AppConstants.showSplashWithRetry($status, $loading, $onClick, canRetry, canExit, composer, updatedFlags);
        return kotlin.Unit.INSTANCE;
    }
}
