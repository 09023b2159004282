/*
 * Zero-argument action over two text holders and a flag holder. Variant 0 hands all three to
 * LinkUtils.submitFields; any other variant writes empty strings to both text holders and true to
 * the flag.
 */
package app.download;

import java.util.List;

public final class ResetFieldsLambda implements s2.Function0 {
    /**
     * Only 0 is distinguished; every other value takes the reset branch.
     */
    public final int variant;
    public final L.b0_2 firstText;
    public final L.b0_2 secondText;
    public final L.b0_2 flag;

    public ResetFieldsLambda(L.b0_2 firstText, L.b0_2 secondText, L.b0_2 flag, int variant) {
        this.variant = variant;
        this.firstText = firstText;
        this.secondText = secondText;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        f2.Unit unit = f2.Unit.INSTANCE;
        L.b0_2 flag = this.flag;
        L.b0_2 secondText = this.secondText;
        L.b0_2 firstText = this.firstText;
        switch (this.variant) {
            case 0:
                LinkUtils.submitFields(firstText, secondText, flag);
                return unit;
            default:
                List hosts = LinkUtils.pixelDrainHosts;
                firstText.setValue("");
                secondText.setValue("");
                flag.setValue(Boolean.TRUE);
                return unit;
        }
    }
}
