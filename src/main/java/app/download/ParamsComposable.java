/*
 * Restart lambda for two composables. Kind 0 redraws AppConstants.EditableRow, and kind 1 redraws
 * UpdateInfoDialog. Both share label, value, enabled and two no-argument actions. Only extra
 * differs: it holds a one-argument function for kind 0 and an UpdateInfo for kind 1, and invoke
 * casts it back to match.
 */
package app.download;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ParamsComposable implements Function2 {
    public final int kind;
    public final Object extra;
    public final String label;
    public final String value;
    public final boolean enabled;
    public final Function0 primaryAction;
    public final Function0 secondaryAction;
    public final int flags;

    /**
     * extra must be a Function1 here, because kind 0 casts it to that before calling EditableRow.
     */
    public ParamsComposable(String label, String value, boolean enabled, Function1 extra, Function0 primaryAction, Function0 secondaryAction, int flags) {
        this.kind = 0;
        this.label = label;
        this.value = value;
        this.enabled = enabled;
        this.extra = extra;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        this.flags = flags;
    }

    /**
     * The UpdateInfo comes first here, unlike in the other constructor. Fields with the same name
     * still reach the same positions in the call.
     */
    public ParamsComposable(UpdateInfo extra, String label, String value, boolean enabled, Function0 primaryAction, Function0 secondaryAction, int flags) {
        this.kind = 1;
        this.extra = extra;
        this.label = label;
        this.value = value;
        this.enabled = enabled;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        switch (kind) {
            case 0: {
                Composer composer = (Composer) arg1;
                ((Integer) arg2).intValue();
                // Bit 0 is set before updateChangedFlags, as Compose restart lambdas do, so the
                // composable treats this call as forced rather than skippable.
                int changed = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                AppConstants.EditableRow(
                    label, value, enabled,
                    (Function1) extra,
                    primaryAction, secondaryAction,
                    composer, changed
                );
                return Unit.INSTANCE;
            }
            // Only the second constructor sets kind 1, so this branch always sees an UpdateInfo in
            // extra.
            default:
                Composer composer = (Composer) arg1;
                ((Integer) arg2).intValue();
                int changed = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                AppConstants.UpdateInfoDialog(
                    (UpdateInfo) extra, label, value, enabled,
                    primaryAction, secondaryAction,
                    composer, changed
                );
                return Unit.INSTANCE;
        }
    }
}
