/*
 * A no-argument action that adds one to a shared MutableIntState each time it runs. Mode picks
 * between two branches that both make the same increment, for example taking the counter from 4 to
 * 5.
 */
package app.download;

import java.util.List;

import androidx.compose.runtime.MutableIntState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CounterIncrementAction implements Function0 {
    public final int mode;
    public final MutableIntState counter;

    public CounterIncrementAction(MutableIntState counter, int mode) {
        this.mode = mode;
        this.counter = counter;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        MutableIntState counter = this.counter;
        // Any mode other than 0 takes the default branch, which ends with the same result as mode
        // 0.
        switch (this.mode) {
            case 0:
                counter.setIntValue(counter.getIntValue() + 1);
                return unit;
            default:
                List hosts = LinkUtils.pixelDrainHosts;
                counter.setIntValue(counter.getIntValue() + 1);
                return unit;
        }
    }
}
