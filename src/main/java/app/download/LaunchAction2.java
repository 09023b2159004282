package app.download;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Each call builds a new coroutine from items and target and passes it, with scope, to D2.E_2.t.
 * Modes 0 to 2 pick a specific coroutine. Any other value, including negatives, picks
 * SourceRotator.
 */
public final class LaunchAction2 implements Function0 {
    public final int mode;
    public final I2.c_2 scope;
    public final y.d_2 target;
    public final List items;

    public LaunchAction2(I2.c_2 scope, y.d_2 target, List items, int mode) {
        this.mode = mode;
        this.scope = scope;
        this.target = target;
        this.items = items;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                PageCycleCoroutine pageCycleCoroutine = new PageCycleCoroutine(null, this.items, this.target);
                D2.E_2.t(this.scope, null, null, pageCycleCoroutine, 3);
                return Unit.INSTANCE;
            case 1:
                CarouselAdvance carouselAdvance = new CarouselAdvance(null, this.items, this.target);
                D2.E_2.t(this.scope, null, null, carouselAdvance, 3);
                return Unit.INSTANCE;
            case 2:
                ScrollToPreviousItem scrollToPreviousItem = new ScrollToPreviousItem(null, this.items, this.target);
                D2.E_2.t(this.scope, null, null, scrollToPreviousItem, 3);
                return Unit.INSTANCE;
            default:
                SourceRotator sourceRotator = new SourceRotator(null, this.items, this.target);
                D2.E_2.t(this.scope, null, null, sourceRotator, 3);
                return Unit.INSTANCE;
        }
    }
}
