/*
 * Undoes a content-observer setup when the enclosing DisposableEffect leaves composition. dispose
 * first drops the pending LaunchRunnable from the handler, then unregisters the
 * DebouncedContentObserver from the context's ContentResolver.
 */
package app.download;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.DisposableEffectScope;

import kotlin.ResultKt;

public final class ContentObserverDisposable implements DisposableEffectResult {
    public final Handler handler;
    public final LaunchRunnable observer;
    public final Context context;
    public final DebouncedContentObserver contentObserver;

    /**
     * The DisposableEffectScope argument is accepted but not stored.
     */
    public ContentObserverDisposable(Handler handler, LaunchRunnable observer, DisposableEffectScope launch, Context context, DebouncedContentObserver contentObserver) {
        this.handler = handler;
        this.observer = observer;
        this.context = context;
        this.contentObserver = contentObserver;
    }

    @Override
    public void dispose() {
        // Removing the runnable first means a run already posted to the handler cannot fire after
        // teardown.
        handler.removeCallbacks(observer);
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.unregisterContentObserver(contentObserver);
        } catch (Throwable throwable) {
            // The error is wrapped by createFailure and the result discarded, so a failure to
            // unregister does not escape dispose.
            ResultKt.createFailure(throwable);
        }
    }
}
