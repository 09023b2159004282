package app.download;

import android.content.Context;
import android.net.Uri;

public final class UriOpenAction implements s2.Function0  {
    public final int kind;
    public final Context context;
    public final String url;

    public UriOpenAction(Context context, String url, int kind) {
        this.kind = kind;
        this.context = context;
        this.url = url;
    }

    @Override
    public Object invoke() {
        // Kind 0 parses the url and hands the Uri to a freshly built builder object. Every other
        // kind goes through openLink instead.
        switch (kind) {
            case 0:
                E.w_2 builder = new L.S_2(1).a();
                Uri uri = Uri.parse(url);
                builder.A(context, uri);
                return f2.Unit.a;

            case 1:
                AppConstants.openLink(context, url);
                return f2.Unit.a;

            default:
                AppConstants.openLink(context, url);
                return f2.Unit.a;
        }
    }
}
