/*
 * A no-argument action that writes one fixed value into a MutableState, chosen by mode. Modes 0, 3
 * and 4 clear the state to null, 1 sets true, 2 sets false, and any other mode flips the current
 * boolean.
 */
package app.download;

import java.util.List;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StateToggler implements Function0 {
    public final MutableState state;
    public final int mode;

    public StateToggler(int mode, MutableState state) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        List list = AppConstants.pixelDrainHosts;
        Unit unit = Unit.INSTANCE;
        MutableState mutableState = this.state;
        switch (this.mode) {
            case 0:
                mutableState.setValue(null);
                return unit;
            case 1:
                mutableState.setValue(Boolean.TRUE);
                return unit;
            case 2:
                mutableState.setValue(Boolean.FALSE);
                return unit;
            case 3:
                mutableState.setValue(null);
                return unit;
            case 4:
                mutableState.setValue(null);
                return unit;
            default:
                // The state must hold a non-null Boolean here. A null value makes booleanValue()
                // throw NullPointerException, and any other type throws ClassCastException.
                mutableState.setValue(Boolean.valueOf(!((Boolean) mutableState.getValue()).booleanValue()));
                return unit;
        }
    }
}
