/*
 * A Compose restart callback that re-invokes AppConstants.HomeContent with the ten captured screen
 * arguments. It then passes the composer, a changed-flags word derived from titleRes, and iconRes
 * as a final int.
 */
package app.download;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.api.PatreonAuthClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TransferComposable implements Function2 {
    public final PatreonAuthClient session;
    public final PaddingValues owner;
    public final Function1 onAction;
    public final FeedState item;
    public final Function1 onSelect;
    public final boolean enabled;
    public final boolean visible;
    public final Function1 onDismiss;
    public final CodeControlCommand content;
    public final Function0 onRetry;
    /**
     * Used only as the changed-flags word, after the force bit is set.
     */
    public final int titleRes;
    /**
     * Passed through as the last int argument of HomeContent, after the changed-flags word.
     */
    public final int iconRes;

    public TransferComposable(PatreonAuthClient session, PaddingValues owner, Function1 onAction, FeedState item, Function1 onSelect, boolean enabled, boolean visible, Function1 onDismiss, CodeControlCommand content, Function0 onRetry, int titleRes, int iconRes) {
        this.session = session;
        this.owner = owner;
        this.onAction = onAction;
        this.item = item;
        this.onSelect = onSelect;
        this.enabled = enabled;
        this.visible = visible;
        this.onDismiss = onDismiss;
        this.content = content;
        this.onRetry = onRetry;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    @Override
    public Object invoke(Object composerArg, Object changed) {
        Composer composer = (Composer) composerArg;
        ((Integer) changed).getClass();
        // Setting bit 1 forces HomeContent to run again instead of being skipped as unchanged.
        int changedFlags = RecomposeScopeImplKt.updateChangedFlags(titleRes | 1);
        PatreonAuthClient client = session;
        Function0 retry = onRetry;
        int icon = iconRes;
        AppConstants.HomeContent(client, owner, onAction, item, onSelect, enabled, visible, onDismiss, content, retry, composer, changedFlags, icon);
        return Unit.INSTANCE;
    }
}
