/*
 * A Compose restart callback that re-runs one of three composables with the two captured objects,
 * chosen by legacyGame. Case 0 draws a tier card from a PatreonAuthClient and a UserDto, case 1
 * shows an error from a String and a Function0, and any other value renders content from
 * PaddingValues and an InstalledGame. The composer arrives as the first argument, and the second
 * argument is never read.
 */
package app.download;

import com.fenrotix.game.data.UserDto;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.api.PatreonAuthClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposableWrapper implements Function2 {
    /**
     * primary and secondary are cast to different types in each branch. The objects stored here
     * must match the types of the branch that legacyGame selects, or invoke throws
     * ClassCastException.
     */
    public final Object primary;
    public final Object secondary;
    public final int legacyFlags;
    public final int legacyGame;

    public ComposableWrapper(int legacyFlags, int legacyGame, Object primary, Object secondary) {
        this.legacyGame = legacyGame;
        this.primary = primary;
        this.secondary = secondary;
        this.legacyFlags = legacyFlags;
    }

    @Override
    public Object invoke(Object change, Object snapped) {
        switch (legacyGame) {
            case 0: {
                // OR-ing in 1 sets the low bit of the changed-flags word, which Compose reads as a
                // forced re-invocation. updateChangedFlags then adjusts the stored flags for reuse
                // in this restart.
                int flags = RecomposeScopeImplKt.updateChangedFlags(legacyFlags | 1);
                AppConstants.drawTierCard((PatreonAuthClient) this.primary, (UserDto) this.secondary, (Composer) change, flags);
                return Unit.INSTANCE;
            }
            case 1: {
                int flags = RecomposeScopeImplKt.updateChangedFlags(legacyFlags | 1);
                AppConstants.ShowRetainedError((String) this.primary, (Function0) this.secondary, (Composer) change, flags);
                return Unit.INSTANCE;
            }
            default: {
                int flags = RecomposeScopeImplKt.updateChangedFlags(legacyFlags | 1);
                AppConstants.Content((PaddingValues) this.primary, (InstalledGame) this.secondary, (Composer) change, flags);
                return Unit.INSTANCE;
            }
        }
    }
}
