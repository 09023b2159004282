/*
 * A recomposition callback that redraws LinkUtils.imagePreviewPager with the captured items, label
 * and action. Both mode branches make the same call. The only input taken from invoke is the
 * composer; the changed argument is unboxed, which throws on null, but its value is not used.
 */
package app.download;

import java.util.List;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ListContentLambda implements Function2 {
    public final int mode;
    public final List items;
    public final String label;
    public final Function2 onAction;
    public final int flags;

    public ListContentLambda(List items, String label, Function2 onAction, int flags, int mode) {
        this.mode = mode;
        this.items = items;
        this.label = label;
        this.onAction = onAction;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        int mode = this.mode;
        Composer composer = (Composer) composerObj;
        ((Integer) changedObj).intValue();
        switch (mode) {
            case 0:
                // ORing 1 into the saved flags marks the call as forced, so the redrawn pager
                // recomposes instead of skipping on unchanged arguments. For example, saved flags
                // 6 become 7 before updateChangedFlags adjusts them for the restarted call.
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                LinkUtils.imagePreviewPager(this.items, this.label, this.onAction, composer, updatedFlags);
                return Unit.INSTANCE;
            default:
                // Same computation as mode 0, so the mode value has no effect on what is drawn.
                int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                LinkUtils.imagePreviewPager(this.items, this.label, this.onAction, composer, updatedFlags2);
                return Unit.INSTANCE;
        }
    }
}
