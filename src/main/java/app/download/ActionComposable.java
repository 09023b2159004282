/*
 * Adapts AppConstants.ImagePreview to a two-argument Compose function. It keeps the preview state,
 * callback and flags, and calls ImagePreview again with whatever Composer the runtime passes in.
 * Both switch branches do the same work, so kind never changes the outcome.
 */
package app.download;

public final class ActionComposable implements kotlin.jvm.functions.Function2 {
    public final int kind;
    public final ImagePreviewState info;
    public final kotlin.jvm.functions.Function0 callback;
    public final int flags;

    public ActionComposable(ImagePreviewState info, kotlin.jvm.functions.Function0 callback, int flags, int kind) {
        this.kind = kind;
        this.info = info;
        this.callback = callback;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        // kind only picks a branch. The Integer second argument is unboxed, which throws if it is
        // null, but its value is otherwise ignored.
        int kind = this.kind;
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) arg1;
        ((Integer) arg2).intValue();
        switch (kind) {
            case 0: {
                // Bit 0 is set before updateChangedFlags, as Compose restart lambdas do, so
                // ImagePreview treats the call as forced and recomposes instead of skipping.
                int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                AppConstants.ImagePreview(info, callback, composer, changed);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                AppConstants.ImagePreview(info, callback, composer, changed);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
