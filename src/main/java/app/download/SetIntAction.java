/*
 * Each time it is invoked, writes a fixed int, boxed as an Integer, into a MutableState, replacing
 * whatever the state held. Repeated calls write the same value.
 */
package app.download;

import java.util.List;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SetIntAction implements Function0 {
    public final int value;
    public final MutableState state;

    public SetIntAction(int i, MutableState mutableState) {
        this.value = i;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        Integer boxed = this.value;
        List pixelDrainHosts = AppConstants.pixelDrainHosts;
        this.state.setValue(boxed);
        return Unit.INSTANCE;
    }
}
