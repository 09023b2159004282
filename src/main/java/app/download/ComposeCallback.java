/*
 * A Compose restart callback that wraps the captured content lambda. Mode 0 re-runs it through
 * AppConstants.ShowHeader, and any other mode re-runs it through the app theme. In both cases the
 * stored flags go through updateChangedFlags with the force bit set.
 */
package app.download;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.theme.AppColors;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposeCallback implements Function2 {
    public final Function2 content;
    public final int flags;
    /**
     * Only 0 selects the header; every other value, not just 1, falls to the theme branch.
     */
    public final int legacyGame;

    public ComposeCallback(Function2 content, int flags, int legacyGame) {
        this.legacyGame = legacyGame;
        this.content = content;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object change, Object changed) {
        int mode = this.legacyGame;
        Composer composer = (Composer) change;
        ((Integer) changed).getClass();
        switch (mode) {
            case 0: {
                // The force bit, 1, is added so that the re-invocation is not skipped as
                // unchanged.
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                AppConstants.ShowHeader(this.content, composer, updatedFlags);
                return Unit.INSTANCE;
            }
            default: {
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                AppColors.AppTheme(this.content, composer, updatedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
