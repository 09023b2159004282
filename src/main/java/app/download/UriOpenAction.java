/*
 * Zero-argument action that opens the captured url. Kind 0 launches it in a Custom Tab, and any
 * other kind hands it to AppConstants.openLink.
 */
package app.download;

import android.content.Context;
import android.net.Uri;
import androidx.browser.customtabs.CustomTabsIntent;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UriOpenAction implements Function0 {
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
        switch (kind) {
            case 0:
                // A default Custom Tabs intent is built on every invoke. Uri.parse does not
                // validate, so a malformed url is passed to launchUrl as it is.
                CustomTabsIntent builder = new CustomTabsIntent.Builder().build();
                Uri uri = Uri.parse(url);
                builder.launchUrl(context, uri);
                return Unit.INSTANCE;

            case 1:
                AppConstants.openLink(context, url);
                return Unit.INSTANCE;

            default:
                AppConstants.openLink(context, url);
                return Unit.INSTANCE;
        }
    }
}
