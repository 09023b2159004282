/*
 * Restart lambda for a download list row: it keeps the row's entry, index, selection flag, two
 * click callbacks and changed mask, so Compose can redraw the row by calling downloadItemRow again
 * with the same values.
 */
package app.download;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ItemRowComposable implements Function2 {
    public final int index;
    public final ParsedDownloadEntry item;
    public final boolean selected;
    public final Function0 onClick;
    public final Function0 onSecondaryClick;
    public final int changed;

    public ItemRowComposable(ParsedDownloadEntry item, int index, boolean selected, Function0 onClick, Function0 onSecondaryClick, int changed) {
        this.item = item;
        this.index = index;
        this.selected = selected;
        this.onClick = onClick;
        this.onSecondaryClick = onSecondaryClick;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer composer = (Composer) composerObject;
        ((Integer) changedObject).intValue();
        // The saved mask gets its low bit set and is run through updateChangedFlags before it is
        // passed as the row's changed flags.
        int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        LinkUtils.downloadItemRow(this.item, this.index, this.selected, this.onClick, this.onSecondaryClick, composer, flags);
        return Unit.INSTANCE;
    }
}
