package app.download;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Both modes pass counter.f() + 1 to counter.g(), so mode does not change the outcome.
 */
public final class CounterIncrementAction implements Function0 {
    public final int mode;
    public final L.f0_2 counter;

    public CounterIncrementAction(L.f0_2 counter, int mode) {
        this.mode = mode;
        this.counter = counter;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        L.f0_2 counter = this.counter;
        switch (this.mode) {
            case 0:
                counter.g(counter.f() + 1);
                return unit;
            default:
                List hosts = LinkUtils.pixelDrainHosts;
                counter.g(counter.f() + 1);
                return unit;
        }
    }
}
