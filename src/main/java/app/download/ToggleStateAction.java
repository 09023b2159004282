/*
 * Zero-argument action that writes the negation of the captured enabled value into a MutableState.
 * Every kind does the same thing.
 */
package app.download;

import java.util.List;

public final class ToggleStateAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int kind;
    public final boolean enabled;
    public final androidx.compose.runtime.MutableState state;

    public ToggleStateAction(boolean enabled, androidx.compose.runtime.MutableState state, int kind) {
        this.kind = kind;
        this.enabled = enabled;
        this.state = state;
    }

    @Override
    public kotlin.Unit invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        androidx.compose.runtime.MutableState state = this.state;
        boolean enabled = this.enabled;
        switch (kind) {
            case 0: {
                // enabled is fixed at construction, so repeated calls write the same value rather
                // than flipping it. For example, enabled true writes false every time.
                Boolean toggled = !enabled;
                List hosts = AppConstants.pixelDrainHosts;
                state.setValue(toggled);
                return unit;
            }

            case 1: {
                Boolean toggled = !enabled;
                List hosts = AppConstants.pixelDrainHosts;
                state.setValue(toggled);
                return unit;
            }

            default: {
                Boolean toggled = !enabled;
                List hosts = AppConstants.pixelDrainHosts;
                state.setValue(toggled);
                return unit;
            }
        }
    }
}
