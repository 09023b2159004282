/*
 * Composable-content lambda that passes its stored text, two flags, modifier and click callback to
 * one of two AppScreens functions. Kind 0 calls DrawLabel, and any other kind calls
 * showActionButton. Both branches cast the first argument to L.p_2 and read the Integer argument
 * without using it. The mask they pass on is changedBits with bit 0 set, run through L.d_2.Y.
 */
package app.download;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class DualActionInvoker implements Function2 {
    public final int kind;
    public final String text;
    public final boolean flagA;
    public final boolean flagB;
    public final X.q_2 modifier;
    public final Function0 onClick;
    public final int changedBits;

    /**
     * kind is the last constructor parameter, and text, flags, modifier and callback must come in
     * the order they are forwarded.
     */
    public DualActionInvoker(String text, boolean flagA, boolean flagB,
                             X.q_2 modifier, Function0 onClick,
                             int changedBits, int kind) {
        this.kind = kind;
        this.text = text;
        this.flagA = flagA;
        this.flagB = flagB;
        this.modifier = modifier;
        this.onClick = onClick;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        switch (kind) {
            case 0: {
                L.p_2 composer = (L.p_2) o;
                ((Integer) o1).intValue();
                int i = L.d_2.Y(changedBits | 1);
                AppScreens.DrawLabel(text, flagA, flagB, modifier, this.onClick, composer, i);
                return Unit.INSTANCE;
            }
            default: {
                L.p_2 composer = (L.p_2) o;
                ((Integer) o1).intValue();
                int i = L.d_2.Y(changedBits | 1);
                AppScreens.showActionButton(text, flagA, flagB, modifier, this.onClick, composer, i);
                return Unit.INSTANCE;
            }
        }
    }
}
