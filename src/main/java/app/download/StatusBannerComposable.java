package app.download;

/**
 * Draws either the icon or the title of a navigation item.
 */
public final class StatusBannerComposable implements s2.Function2 {
    public final int variant;
    public final NavItem item;

    public StatusBannerComposable(NavItem item, int variant) {
        this.variant = variant;
        this.item = item;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        switch (this.variant) {
            case 0: {
                L.p_2 composer = (L.p_2) composerObject;
                if ((((Number) changedObject).intValue() & 3) == 2 && composer.A()) {
                    composer.O();
                } else {
                    // The icon is drawn with a null content description.
                    I.s0.a(U2.d_2.m0(this.item.icon, composer), null, null, 0L, composer, 48, 12);
                }

                return f2.Unit.INSTANCE;
            }
            default: {
                L.p_2 composer = (L.p_2) composerObject;
                if ((((Number) changedObject).intValue() & 3) == 2 && composer.A()) {
                    composer.O();
                } else {
                    // 131070 is 2^17 - 2, which sets bits 1 to 16 and leaves bit 0 clear. So only
                    // the title is passed, and every later appText parameter takes its default.
                    LinkUtils.appText(this.item.title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                }

                return f2.Unit.INSTANCE;
            }
        }
    }
}
