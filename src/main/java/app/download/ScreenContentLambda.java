/*
 * Recomposition callback for LinkUtils.AuthInputField. It stores every argument of one call, and
 * when it is invoked with a composer it repeats that call with the same title, subtitle, modifier,
 * count, enabled flag and click handler. The changed argument from invoke only has getClass called
 * on it, which throws if it is null; the saved flags are used instead.
 */
package app.download;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ScreenContentLambda implements Function2 {
    public final String title;
    public final String subtitle;
    public final Modifier style;
    public final int count;
    public final boolean enabled;
    public final Function1 onClick;
    /**
     * The changed flags from the original call; bit 0 is forced on before they are reused.
     */
    public final int changed;
    /**
     * Passed through untouched as the last argument of AuthInputField.
     */
    public final int changedMask;

    public ScreenContentLambda(String title, String subtitle, Modifier style, int count, boolean enabled, Function1 onClick, int changed, int changedMask) {
        this.title = title;
        this.subtitle = subtitle;
        this.style = style;
        this.count = count;
        this.enabled = enabled;
        this.onClick = onClick;
        this.changed = changed;
        this.changedMask = changedMask;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        Composer composer = (Composer) composerObj;
        ((Integer) changedObj).getClass();
        // Setting bit 0 marks the call as forced, so the restarted field recomposes even if its
        // inputs compare equal; saved flags 2, for example, become 3.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        String subtitle = this.subtitle;
        Function1 onClick = this.onClick;
        int changedMask = this.changedMask;
        // The argument order must match AuthInputField exactly, with the composer and the two flag
        // values last.
        LinkUtils.AuthInputField(this.title, subtitle, this.style, this.count, this.enabled, onClick, composer, updatedFlags, changedMask);
        return Unit.INSTANCE;
    }
}
