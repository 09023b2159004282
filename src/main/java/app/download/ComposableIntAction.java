/*
 * Replays one of four argument-free composables from AppConstants, chosen by the variant, when
 * Compose invokes it with a Composer.
 */
package app.download;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableIntAction implements Function2<Composer, Integer, Object> {

    public final int variant;

    public final int flags;

    /**
     * Note the argument order: the first parameter is the saved changed-flags and the second is
     * the variant.
     */
    public ComposableIntAction(int i, int i2) {
        this.variant = i2;
        this.flags = i;
    }

    @Override
    public final Object invoke(Composer p1, Integer p2) {
        // 0 calls showLoadingIndicator, 1 showAccountHeader, 2 showLoginPrompt and any other value
        // renderFooter; in these calls the flags come before the Composer.
        switch (this.variant) {
            case 0:
                AppConstants.showLoadingIndicator(RecomposeScopeImplKt.updateChangedFlags(this.flags | 1), p1);
                return Unit.INSTANCE;
            case 1:
                AppConstants.showAccountHeader(RecomposeScopeImplKt.updateChangedFlags(this.flags | 1), p1);
                return Unit.INSTANCE;
            case 2:
                AppConstants.showLoginPrompt(RecomposeScopeImplKt.updateChangedFlags(this.flags | 1), p1);
                return Unit.INSTANCE;
            default:
                AppConstants.renderFooter(RecomposeScopeImplKt.updateChangedFlags(this.flags | 1), p1);
                return Unit.INSTANCE;
        }
    }
}
