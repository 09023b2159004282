/*
 * Composable content with three modes sharing one invoke. Mode 0 draws LinkUtils.AppRoot from the
 * auth client, the session store and the activity's pendingUri. Mode 1 wraps a mode-0 instance in
 * IconResource.AppTheme. Any other mode draws a styled container around a
 * SwitchingComposableLambda. The item, session and activity fields hold different types per mode,
 * so each branch casts them to what it needs.
 */
package app.download;

import app.api.PatreonAuthClient;
import app.api.SessionStore;
import app.theme.IconResource;
import com.fenrotix.game.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ScreenBuilderLambda implements Function2 {
    public final int mode;
    public final Object item;
    public final Object session;
    public final Object activity;

    public ScreenBuilderLambda(Object item, Object session, Object activity, int mode) {
        this.mode = mode;
        this.item = item;
        this.session = session;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        switch (this.mode) {
            case 0:
                L.p_2 composer = (L.p_2) composerObj;
                // When the low two bits of changed equal 2 and composer.A() is true, the branch
                // calls composer.O() and draws nothing. For example, changed 6 gives 6 & 3 = 2 and
                // may skip, while changed 0 or 1 always draws.
                if ((((Number) changedObj).intValue() & 3) == 2 && composer.A()) {
                    composer.O();
                    break;
                } else {
                    MainActivity mainActivity = (MainActivity) this.activity;
                    // pendingUri is read on every draw, so a new value on the activity reaches
                    // AppRoot at the next recomposition.
                    LinkUtils.AppRoot((PatreonAuthClient) this.item, (SessionStore) this.session, mainActivity.pendingUri, composer, 0);
                    break;
                }
            case 1:
                L.p_2 composer2 = (L.p_2) composerObj;
                if ((((Number) changedObj).intValue() & 3) == 2 && composer2.A()) {
                    composer2.O();
                    break;
                } else {
                    // The inner lambda is built in mode 0 from this instance's own fields, so a
                    // mode-1 instance must hold exactly the types mode 0 casts to. It is passed to
                    // T.f_2.b with 28794405 and the composer, and AppTheme receives 6 as its
                    // flags.
                    IconResource.AppTheme(T.f_2.b(28794405, new ScreenBuilderLambda((PatreonAuthClient) this.item, (SessionStore) this.session, (MainActivity) this.activity, 0), composer2), composer2, 6);
                    break;
                }
            default:
                L.p_2 composer3 = (L.p_2) composerObj;
                // The same skip test as the other branches, written the other way round: drawing
                // happens unless both conditions hold.
                if ((((Number) changedObj).intValue() & 3) != 2 || !composer3.A()) {
                    long containerColor = IconResource.containerColor;
                    // In this mode item, session and activity are reused as the h2.b_2, String and
                    // Function1 that SwitchingComposableLambda needs, built with mode 4 and false.
                    // The container is given IconResource.containerColor.
                    I.P0_2.a(X.a_2.b(X.n_2.a, new u.J_2(3, 3)), containerColor, 0L, 0.0f, null, T.f_2.b(1714486238, new SwitchingComposableLambda((h2.b_2) this.item, (String) this.session, (Function1) this.activity, 4, false), composer3), composer3, 196656);
                    break;
                } else {
                    composer3.O();
                    break;
                }
        }
        // Every branch ends here, so invoke returns Unit whether it drew or skipped.
        return Unit.INSTANCE;
    }
}
