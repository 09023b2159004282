/*
 * Composable-content lambda that draws AppScreens.AuthTabRow with the stored title, forced flag
 * and change callback when Compose invokes it. The Integer argument is ignored, and the stored
 * changedBits with bit 0 forced on go through updateChangedFlags to form the mask passed on.
 */
package app.download;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FlaggedTaskInvoker implements Function2 {
    public final String title;
    public final boolean forced;
    public final Function1 onChange;
    public final int changedBits;

    public FlaggedTaskInvoker(String title, boolean forced, Function1 onChange, int changedBits) {
        this.title = title;
        this.forced = forced;
        this.onChange = onChange;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        ((Integer) o1).intValue();
        int i = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
        AppScreens.AuthTabRow(title, forced, onChange, composer, i);
        return Unit.INSTANCE;
    }
}
