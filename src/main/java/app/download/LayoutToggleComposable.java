package app.download;

import android.util.LruCache;

public final class LayoutToggleComposable implements s2.Function2 {
    public final int variant;
    public final boolean active;

    public LayoutToggleComposable(int variant, boolean active) {
        this.variant = variant;
        this.active = active;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        f2.Unit unit = f2.Unit.INSTANCE;
        boolean active = this.active;
        switch (this.variant) {
            case 0: {
                L.p_2 composer = (L.p_2) composerObject;
                // When the low two bits of changed equal 2 and A() holds, drawing is skipped
                // through O(). Otherwise the content is emitted.
                if ((((Number) changedObject).intValue() & 3) == 2 && composer.A()) {
                    composer.O();
                } else {
                    // The resource and the description both follow active. The description text
                    // goes through ChineseText.transliterate.
                    i0.b_2 icon = U2.d_2.m0(active ? 2130968620 : 2130968621, composer);
                    LruCache cache = ChineseText.transliterationCache;
                    I.s0.a(icon, ChineseText.transliterate(active ? "切换双列" : "切换单列"), null, 0L, composer, 0, 12);
                }

                return unit;
            }
            default: {
                L.p_2 composer = (L.p_2) composerObject;
                if ((((Number) changedObject).intValue() & 3) == 2 && composer.A()) {
                    composer.O();
                } else if (active) {
                    // Each branch opens a group with its own key and closes it with p(false). Keep
                    // T and p paired so the two branches stay separate.
                    composer.T(619314135);
                    I.l1_2.a(androidx.compose.foundation.layout.c_2.j(X.n_2.a, 20), 0L, 2, 0L, 0, composer, 390, 26);
                    composer.p(false);
                } else {
                    composer.T(619442475);
                    I.s0.a(U2.d_2.m0(2130968629, composer), "重新检测更新", null, 0L, composer, 48, 12);
                    composer.p(false);
                }

                return unit;
            }
        }
    }
}
