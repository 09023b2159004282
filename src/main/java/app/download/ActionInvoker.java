/*
 * Composable-content lambda that draws one of two screens with the stored text when Compose calls
 * it with a Composer and an Integer. Kind 0 draws AppScreens.SuccessStatusBanner, and any other
 * kind draws AppScreens.PageWebView. The Integer argument is read but not used. Instead, the
 * stored changedBits with bit 0 forced on go through updateChangedFlags to form the mask that is
 * passed on.
 */
package app.download;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ActionInvoker implements Function2 {
    public final int kind;
    public final String text;
    public final int changedBits;

    public ActionInvoker(int changedBits, int kind, String text) {
        this.kind = kind;
        this.text = text;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        int kind = this.kind;
        Composer composer = (Composer) o;
        ((Integer) o1).intValue();
        switch (kind) {
            case 0:
            {
                int i = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
                AppScreens.SuccessStatusBanner(text, composer, i);
                return Unit.INSTANCE;
            }
            default:
            {
                int i = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
                AppScreens.PageWebView(text, composer, i);
                return Unit.INSTANCE;
            }
        }
    }
}
