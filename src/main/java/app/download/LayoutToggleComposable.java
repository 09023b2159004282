/*
 * Supplies the content of two toggle-style buttons, chosen by variant. Variant 0 draws one of two
 * icons with a matching description depending on active. Any other variant shows a 20-size
 * progress spinner while active and a fixed icon otherwise. Both branches apply the Compose skip
 * check before emitting anything.
 */
package app.download;

import android.util.LruCache;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LayoutToggleComposable implements Function2 {
    public final int variant;
    public final boolean active;

    public LayoutToggleComposable(int variant, boolean active) {
        this.variant = variant;
        this.active = active;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Unit unit = Unit.INSTANCE;
        boolean active = this.active;
        switch (this.variant) {
            case 0: {
                Composer composer = (Composer) composerObject;
                // When the low two bits of the changed mask equal 2 (a mask of 6, for example) and
                // the composer may skip, the inputs are unchanged, so the existing content is kept
                // by skipping to the group end.
                if ((((Number) changedObject).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    Painter icon = PainterResources_androidKt.painterResource(active ? 2130968620 : 2130968621, composer, 0);
                    LruCache cache = ChineseText.INSTANCE.getCache();
                    // The description text goes through ChineseText.transliterate, so what is
                    // announced is that helper's output rather than the literal string.
                    UiHelpers.Icon(icon, ChineseText.INSTANCE.transliterate(active ? "切换双列" : "切换单列"), null, 0L, composer, 0, 12);
                }

                return unit;
            }
            default: {
                Composer composer = (Composer) composerObject;
                if ((((Number) changedObject).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else if (active) {
                    // Separate replace groups with distinct keys keep the spinner and the icon in
                    // their own slots, so flipping active swaps one for the other instead of
                    // reusing the old content's state.
                    composer.startReplaceGroup(619314135);
                    UiHelpers.CircularProgressIndicator(UiHelpers.size(Modifier.Companion, 20), 0L, 2, 0L, 0, composer, 390, 26);
                    composer.endReplaceGroup();
                } else {
                    composer.startReplaceGroup(619442475);
                    UiHelpers.Icon(PainterResources_androidKt.painterResource(2130968629, composer, 0), "重新检测更新", null, 0L, composer, 48, 12);
                    composer.endReplaceGroup();
                }

                return unit;
            }
        }
    }
}
