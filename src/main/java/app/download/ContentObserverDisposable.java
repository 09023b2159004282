package app.download;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;

public final class ContentObserverDisposable implements L.H_2 {
    public final Handler handler;
    public final LaunchRunnable observer;
    public final Context context;
    public final DebouncedContentObserver contentObserver;

    public ContentObserverDisposable(Handler handler, LaunchRunnable observer, L.I_2 launch, Context context, DebouncedContentObserver contentObserver) {
        this.handler = handler;
        this.observer = observer;
        this.context = context;
        this.contentObserver = contentObserver;
    }

    @Override
    public void a() {
        // Pending callbacks are removed first so none runs after disposal. A failure to unregister
        // is caught, so it cannot escape a().
        handler.removeCallbacks(observer);
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.unregisterContentObserver(contentObserver);
        } catch (Throwable throwable) {
            n0.c_2.o(throwable);
        }
    }
}
