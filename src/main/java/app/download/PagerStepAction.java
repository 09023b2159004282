/*
 * Wraps pager-stepping work as a no-argument function. invoke uses mode to pick which coroutine to
 * build from items and target, launches it in scope, and returns Unit without waiting for it to
 * finish. Because every call launches a new coroutine, repeated taps can leave several running on
 * the same pager at once.
 */
package app.download;

import java.util.List;

import androidx.compose.foundation.pager.PagerState;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * Each call builds a new coroutine from items and target and passes it, with scope, to launch.
 * Modes 0 to 2 pick a specific coroutine. Any other value, including negatives, picks
 * SourceRotator.
 */
public final class PagerStepAction implements Function0 {
    public final int mode;
    public final CoroutineScope scope;
    public final PagerState target;
    public final List items;

    /**
     * The argument order differs from the field order: mode comes last here.
     */
    public PagerStepAction(CoroutineScope scope, PagerState target, List items, int mode) {
        this.mode = mode;
        this.scope = scope;
        this.target = target;
        this.items = items;
    }

    @Override
    public final Object invoke() {
        // The Job that launch returns is dropped, so a launched coroutine can only be cancelled
        // through scope itself.
        switch (this.mode) {
            case 0:
                PageCycleCoroutine pageCycleCoroutine = new PageCycleCoroutine(this.items, this.target);
                // EmptyCoroutineContext adds nothing, so the coroutine runs on scope's own
                // dispatcher, and DEFAULT schedules it immediately.
                BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, pageCycleCoroutine);
                return Unit.INSTANCE;
            case 1:
                CarouselAdvance carouselAdvance = new CarouselAdvance(this.items, this.target);
                BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, carouselAdvance);
                return Unit.INSTANCE;
            case 2:
                ScrollToPreviousItem scrollToPreviousItem = new ScrollToPreviousItem(this.items, this.target);
                BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, scrollToPreviousItem);
                return Unit.INSTANCE;
            default:
                SourceRotator sourceRotator = new SourceRotator(this.items, this.target);
                BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, sourceRotator);
                return Unit.INSTANCE;
        }
    }
}
