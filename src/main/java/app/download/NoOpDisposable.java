/*
 * A DisposableEffectResult whose dispose returns immediately whatever index was given, for effects
 * that have nothing to undo when they leave composition.
 */
package app.download;

import androidx.compose.runtime.DisposableEffectResult;

public final class NoOpDisposable implements DisposableEffectResult {
    public final int index;

    public NoOpDisposable(int i) {
        this.index = i;
    }

    @Override
    public void dispose() {
        switch (index) {
            case 0:
                return;
            default:
                return;
        }
    }

    private void release() {}

    private void reset() {}
}
