/*
 * Recomposition callback that redraws one of three two-text composables with the saved title, body
 * and flags. Mode 0 calls LinkUtils.showLabeledTexts, mode 1 calls LinkUtils.LabeledValue, and any
 * other mode calls LinkUtils.GameResourceIcon. Only the composer is taken from invoke; the changed
 * argument is unboxed, which throws on null, and then ignored.
 */
package app.download;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TextContentLambda implements Function2 {
    public final int mode;
    public final String title;
    public final String body;
    public final int flags;

    /**
     * Flags come first in the parameter list, but they are used only after bit 0 is forced on at
     * draw time.
     */
    public TextContentLambda(int flags, String title, String body, int mode) {
        this.mode = mode;
        this.title = title;
        this.body = body;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        int mode = this.mode;
        Composer composer = (Composer) composerObj;
        ((Integer) changedObj).intValue();
        switch (mode) {
            case 0:
                // Saved flags 0 become 1 here, which marks the call as forced so it recomposes
                // rather than skipping.
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                LinkUtils.showLabeledTexts(this.title, this.body, composer, updatedFlags);
                return Unit.INSTANCE;
            case 1:
                int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                LinkUtils.LabeledValue(this.title, this.body, composer, updatedFlags2);
                return Unit.INSTANCE;
            // Every mode above 1, or any negative mode, reaches GameResourceIcon.
            default:
                int updatedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                LinkUtils.GameResourceIcon(this.title, this.body, composer, updatedFlags3);
                return Unit.INSTANCE;
        }
    }
}
