/*
 * Zero-argument action that passes the captured DownloadDto to a one-argument callback. Every kind
 * runs the same call, so kind only tells instances apart.
 */
package app.download;

import com.fenrotix.game.data.DownloadDto;

public final class DownloadCallbackAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final kotlin.jvm.functions.Function1 callback;
    public final DownloadDto download;

    public DownloadCallbackAction(kotlin.jvm.functions.Function1 callback, DownloadDto download, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.download = download;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                // The callback's return value is discarded, and Unit is returned on every path.
                callback.invoke(download);
                return kotlin.Unit.INSTANCE;

            case 1:
                callback.invoke(download);
                return kotlin.Unit.INSTANCE;

            default:
                callback.invoke(download);
                return kotlin.Unit.INSTANCE;
        }
    }
}
