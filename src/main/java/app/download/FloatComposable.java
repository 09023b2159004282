/*
 * A Compose restart callback that redraws AppConstants.BorderedIconBox with the two captured
 * floats and the Modifier. It passes the composer and the stored flags with the force bit set.
 */
package app.download;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FloatComposable implements Function2 {
    public final float startX;
    public final float startY;
    public final Modifier brush;
    public final int legacyFlags;

    /**
     * The parameter order (x, y, flags, modifier) differs from the field order. Callers must pass
     * the int flags third and the Modifier last.
     */
    public FloatComposable(float x, float y, int legacyFlags, Modifier brush) {
        this.startX = x;
        this.startY = y;
        this.brush = brush;
        this.legacyFlags = legacyFlags;
    }

    @Override
    public Object invoke(Object composerArg, Object changed) {
        Composer composer = (Composer) composerArg;
        ((Integer) changed).getClass();
        int changedFlags = RecomposeScopeImplKt.updateChangedFlags(this.legacyFlags | 1);
        float y = this.startY;
        Modifier brush = this.brush;
        AppConstants.BorderedIconBox(this.startX, y, brush, composer, changedFlags);
        return Unit.INSTANCE;
    }
}
