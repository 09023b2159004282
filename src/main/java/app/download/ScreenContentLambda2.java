/*
 * Restart lambda for the authentication screen. It keeps the client, user, label, enabled flag,
 * two one-argument callbacks and the changed mask. invoke calls LinkUtils.showAuthScreen again
 * with these and the given composer. Both switch branches are identical, so the variant does not
 * change what is drawn.
 */
package app.download;

import app.api.PatreonAuthClient;
import com.fenrotix.game.data.UserDto;

public final class ScreenContentLambda2 implements s2.Function2 {
    public final int variant;
    public final PatreonAuthClient client;
    public final UserDto user;
    public final String label;
    public final boolean enabled;
    public final s2.Function1 onPrimary;
    public final s2.Function1 onSecondary;
    /**
     * Mask captured at construction and reused on every invoke.
     */
    public final int changed;

    public ScreenContentLambda2(PatreonAuthClient client, UserDto user, String label, boolean enabled, s2.Function1 onPrimary, s2.Function1 onSecondary, int changed, int variant) {
        this.variant = variant;
        this.client = client;
        this.user = user;
        this.label = label;
        this.enabled = enabled;
        this.onPrimary = onPrimary;
        this.onSecondary = onSecondary;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        switch (this.variant) {
            case 0: {
                L.p_2 composer = (L.p_2) composerObject;
                ((Integer) changedObject).intValue();
                // The saved mask has its low bit set and is passed through L.d_2.Y before it
                // reaches showAuthScreen as its changed flags.
                int flags = L.d_2.Y(this.changed | 1);
                LinkUtils.showAuthScreen(this.client, this.user, this.label, this.enabled, this.onPrimary, this.onSecondary, composer, flags);
                return f2.Unit.INSTANCE;
            }
            default: {
                L.p_2 composer = (L.p_2) composerObject;
                ((Integer) changedObject).intValue();
                int flags = L.d_2.Y(this.changed | 1);
                LinkUtils.showAuthScreen(this.client, this.user, this.label, this.enabled, this.onPrimary, this.onSecondary, composer, flags);
                return f2.Unit.INSTANCE;
            }
        }
    }
}
