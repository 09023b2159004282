package app.download;

import com.fenrotix.game.data.DownloadDto;

/**
 * Hands the download captured at construction to the callback on every call, and discards the
 * callback's result. Every kind does the same.
 */
public final class DownloadCallbackAction implements s2.Function0 {
    public final int kind;
    public final s2.Function1 callback;
    public final DownloadDto download;

    public DownloadCallbackAction(s2.Function1 callback, DownloadDto download, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.download = download;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                callback.invoke(download);
                return f2.Unit.a;

            case 1:
                callback.invoke(download);
                return f2.Unit.a;

            default:
                callback.invoke(download);
                return f2.Unit.a;
        }
    }
}
