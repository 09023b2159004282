/*
 * Replays a FavoritesScreen call with a stored PatreonAuthClient, padding and action callback when
 * Compose invokes it with a Composer. Before each replay, bit 1 is ORed into the saved
 * changed-flags, which then pass through updateChangedFlags.
 */
package app.download;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.api.PatreonAuthClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import androidx.compose.foundation.layout.PaddingValues;

public final class ComposableUpdateAction implements Function2<Composer, Integer, Object> {

    public final int variant;

    /**
     * Passed straight through as FavoritesScreen's first argument.
     */
    public final PatreonAuthClient scope;

    public final PaddingValues content;

    public final Function1 action;

    public final int flags;

    /**
     * The last parameter is the variant, but both switch branches make the same call, so its value
     * does not change the result.
     */
    public ComposableUpdateAction(PatreonAuthClient scope, PaddingValues content, Function1 action, int flags, int variant) {
        this.variant = variant;
        this.scope = scope;
        this.content = content;
        this.action = action;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Composer p1, Integer p2) {
        switch (this.variant) {
            case 0:
                AppConstants.FavoritesScreen(this.scope, this.content, this.action, p1, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                return Unit.INSTANCE;
            default:
                AppConstants.FavoritesScreen(this.scope, this.content, this.action, p1, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                return Unit.INSTANCE;
        }
    }
}
