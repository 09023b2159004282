/*
 * Composable slot content for one navigation item. Variant 0 draws the item's icon resource; any
 * other variant draws its title through LinkUtils.appText. Both check the changed mask first and
 * skip to the group end when the inputs are unchanged and the composer may skip.
 */
package app.download;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.PainterResources_androidKt;

/**
 * Draws either the icon or the title of a navigation item.
 */
public final class StatusBannerComposable implements kotlin.jvm.functions.Function2 {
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
                Composer composer = (Composer) composerObject;
                if ((((Number) changedObject).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // A null content description marks the icon as decorative for accessibility
                    // services.
                    UiHelpers.Icon(PainterResources_androidKt.painterResource(this.item.icon, composer, 0), null, null, 0L, composer, 48, 12);
                }

                return kotlin.Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) composerObject;
                if ((((Number) changedObject).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    LinkUtils.appText(this.item.title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                }

                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
