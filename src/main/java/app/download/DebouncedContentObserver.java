package app.download;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * Re-schedules the refresh task on every change, so it runs only once changes
 * have paused for 350 ms.
 */
public final class DebouncedContentObserver extends ContentObserver {
    public final Handler handler;
    public final LaunchRunnable refreshTask;

    public DebouncedContentObserver(Handler handler, LaunchRunnable refreshTask) {
        super(handler);
        this.handler = handler;
        this.refreshTask = refreshTask;
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        // Removing the pending task first keeps at most one queued. Changes 100 ms apart run it
        // once, 350 ms after the last.
        this.handler.removeCallbacks(this.refreshTask);
        this.handler.postDelayed(this.refreshTask, 350L);
    }
}
