/*
 * Three small state updates packaged as one Function0 and chosen by mode. Mode 0 clears a Boolean
 * target when the value state is false, and mode 1 empties a text state and clears a flag through
 * AppConstants.setFlag. Any other mode stages a delete prompt, but only for a non-empty list.
 */
package app.download;

import java.util.List;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ClearSelectionAction implements Function0 {
    public final int mode;
    public final MutableState valueState;
    public final MutableState targetState;

    public ClearSelectionAction(MutableState mutableState, MutableState mutableState2, int mode) {
        this.mode = mode;
        this.valueState = mutableState;
        this.targetState = mutableState2;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                MutableState value = this.valueState;
                MutableState state = this.targetState;
                // When the value state is true, the target keeps its current value. A null value
                // throws NullPointerException on unboxing.
                if (!((Boolean) value.getValue()).booleanValue()) {
                    state.setValue(Boolean.FALSE);
                    break;
                }
                break;
            case 1:
                MutableState value2 = this.valueState;
                MutableState state2 = this.targetState;
                value2.setValue("");
                AppConstants.setFlag(state2, false);
                break;
            default:
                MutableState target = this.targetState;
                List pixelDrainHosts = AppConstants.pixelDrainHosts;
                List selected = (List) this.valueState.getValue();
                // An empty list leaves the target unchanged, so nothing is staged. Otherwise the
                // target receives a PendingDownloadDelete holding this same list with both boolean
                // arguments true.
                if (!selected.isEmpty()) {
                    target.setValue(new PendingDownloadDelete("\u6e05\u7a7a\u5168\u90e8\u4e0b\u8f7d\u4efb\u52a1？", selected, true, true));
                    break;
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
