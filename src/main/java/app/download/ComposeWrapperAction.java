/*
 * Replays one of two composables with four stored arguments held in untyped fields when Compose
 * invokes it with a Composer. Variant 0 casts them for ManageInstalledGameDialog: an InstalledGame
 * and three Function0 callbacks. Any other variant casts them for showVpnStatusCard: a
 * PatreonAuthClient, a UserDto, padding and a Function1.
 */
package app.download;

import com.fenrotix.game.data.UserDto;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.api.PatreonAuthClient;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import androidx.compose.foundation.layout.PaddingValues;

public final class ComposeWrapperAction implements Function2<Composer, Integer, Object> {

    public final int variant;

    public final Object first;

    public final Object second;

    public final Object third;

    public final Function callback;

    public final int flags;

    /**
     * The caller must pass objects that match the chosen variant's casts; a mismatch only surfaces
     * as a ClassCastException when Compose invokes this action.
     */
    public ComposeWrapperAction(Object first, Object second, Object third, Function callback, int flags, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.third = third;
        this.callback = callback;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Composer p1, Integer p2) {
        switch (this.variant) {
            case 0:
                AppConstants.ManageInstalledGameDialog((InstalledGame) this.first, (Function0) this.second, (Function0) this.third, (Function0) this.callback, p1, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                return Unit.INSTANCE;
            default:
                AppConstants.showVpnStatusCard((PatreonAuthClient) this.first, (UserDto) this.second, (PaddingValues) this.third, (Function1) this.callback, p1, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                return Unit.INSTANCE;
        }
    }
}
