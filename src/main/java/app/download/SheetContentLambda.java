/*
 * Recomposition callback for LinkUtils.PostDetailScreen. The constructor saves every argument of
 * one call, and invoke replays it with a new composer. Both mode branches make the identical call,
 * so mode has no effect on what is drawn. Only the composer comes from invoke; the changed
 * argument has getClass called on it, which throws on null, and is otherwise ignored in favour of
 * the saved flags.
 */
package app.download;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import com.fenrotix.game.data.UserDto;

import app.api.PatreonAuthClient;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SheetContentLambda implements Function2 {
    /**
     * Selects a switch branch; both branches behave the same.
     */
    public final int mode;
    public final PatreonAuthClient repository;
    public final int position;
    public final UserDto user;
    /**
     * Passed to PostDetailScreen as its fourth argument, after position and user.
     */
    public final PaddingValues prefs;
    public final Function0 onRefresh;
    public final DetailScreenCache menu;
    public final Function1 onSelect;
    public final CodeControlCommand sheet;
    public final Function0 onDismiss;
    /**
     * The changed flags saved from the original call; bit 0 is forced on before they are reused.
     */
    public final int flags;

    public SheetContentLambda(PatreonAuthClient repository, int position, UserDto user, PaddingValues prefs, Function0 onRefresh, DetailScreenCache menu, Function1 onSelect, CodeControlCommand sheet, Function0 onDismiss, int flags, int mode) {
        this.mode = mode;
        this.repository = repository;
        this.position = position;
        this.user = user;
        this.prefs = prefs;
        this.onRefresh = onRefresh;
        this.menu = menu;
        this.onSelect = onSelect;
        this.sheet = sheet;
        this.onDismiss = onDismiss;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        switch (this.mode) {
            case 0:
                Composer composer = (Composer) composerObj;
                ((Integer) changedObj).getClass();
                // For example, saved flags 6 become 7 before updateChangedFlags, so the restarted
                // screen is treated as forced and redraws even with unchanged arguments.
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                PatreonAuthClient client = this.repository;
                UserDto userDto = this.user;
                DetailScreenCache detailScreenCache = this.menu;
                CodeControlCommand codeControlCommand = this.sheet;
                Function0 dismissAction = this.onDismiss;
                // The argument order must match PostDetailScreen exactly: client, position, user,
                // padding, refresh, cache, select, command and dismiss, then the composer and the
                // flags.
                LinkUtils.PostDetailScreen(client, this.position, userDto, this.prefs, this.onRefresh, detailScreenCache, this.onSelect, codeControlCommand, dismissAction, composer, updatedFlags);
                return Unit.INSTANCE;
            // Any mode other than 0 arrives here and repeats the mode-0 call with the same fields.
            default:
                Composer composer2 = (Composer) composerObj;
                ((Integer) changedObj).getClass();
                int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                PatreonAuthClient client2 = this.repository;
                UserDto userDto2 = this.user;
                DetailScreenCache detailScreenCache2 = this.menu;
                CodeControlCommand codeControlCommand2 = this.sheet;
                Function0 dismissAction2 = this.onDismiss;
                LinkUtils.PostDetailScreen(client2, this.position, userDto2, this.prefs, this.onRefresh, detailScreenCache2, this.onSelect, codeControlCommand2, dismissAction2, composer2, updatedFlags2);
                return Unit.INSTANCE;
        }
    }
}
