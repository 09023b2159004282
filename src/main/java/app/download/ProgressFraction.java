/*
 * Reports progress as current divided by total, clamped to 0..1; for example, 50 of 200 gives
 * 0.25.
 */
package app.download;

public final class ProgressFraction implements kotlin.jvm.functions.Function0 {
    public final long current;
    public final long total;

    public ProgressFraction(long current, long total) {
        this.current = current;
        this.total = total;
    }

    @Override
    public Object invoke() {
        // current is cast to float first, so the division is not integer division. A zero total
        // gives Infinity, which clamps to 1, or NaN for 0/0.
        float fraction = (float) current / total;
        return kotlin.ranges.RangesKt.coerceIn(fraction, 0.0f, 1.0f);
    }
}
