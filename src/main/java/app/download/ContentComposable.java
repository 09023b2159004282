/*
 * Calls AppConstants.AccountSection again with the captured PatreonAuthClient, action and flags
 * whenever the runtime supplies a composer. kind is stored, but both branches make the same call.
 */
package app.download;

import app.api.PatreonAuthClient;

public final class ContentComposable implements s2.Function2 {
    public final int kind;
    public final PatreonAuthClient state;
    public final u.Y_2 action;
    public final int flags;

    public ContentComposable(PatreonAuthClient state, u.Y_2 action, int flags, int kind) {
        this.kind = kind;
        this.state = state;
        this.action = action;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        int kind = this.kind;
        L.Composer composer = (L.Composer) arg1;
        ((Integer) arg2).intValue();
        switch (kind) {
            case 0: {
                // flags | 1 sets the lowest bit before the value goes through L.d_2.Y. The result
                // becomes AccountSection's last argument. arg2 must be a non-null Integer, though
                // its value is unused.
                int changed = L.d_2.Y(flags | 1);
                AppConstants.AccountSection(state, action, composer, changed);
                return f2.Unit.a;
            }
            default: {
                int changed = L.d_2.Y(flags | 1);
                AppConstants.AccountSection(state, action, composer, changed);
                return f2.Unit.a;
            }
        }
    }
}
