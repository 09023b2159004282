/*
 * A single restart-lambda class shared by three composables. The constructor used fixes kind at 0,
 * 1 or 2. invoke then casts the broadly typed payload, extra and callback fields back to the types
 * that constructor took, and calls SelectionList, SessionForm or EditDialog. The fields use
 * general types (Object, f2.Function) so one set of fields fits all three signatures. The casts in
 * invoke hold only because each kind is set by its own constructor.
 */
package app.download;

import app.api.SessionStore;

import java.util.List;

public final class DialogComposable implements s2.Function2 {
    public final int kind;
    public final Object payload;
    public final String label;
    public final boolean enabled;
    public final s2.Function0 onAction;
    public final Object extra;
    public final f2.Function onPrimary;
    public final f2.Function onSecondary;
    public final int flags;

    /**
     * Kind 0: payload is a List, and onPrimary, onSecondary and extra are one-argument functions,
     * matching the parameters of SelectionList.
     */
    public DialogComposable(List payload, String label, s2.Function0 onAction, boolean enabled, s2.Function1 onPrimary, s2.Function1 onSecondary, s2.Function1 extra, int flags) {
        this.kind = 0;
        this.payload = payload;
        this.label = label;
        this.onAction = onAction;
        this.enabled = enabled;
        this.onPrimary = onPrimary;
        this.onSecondary = onSecondary;
        this.extra = extra;
        this.flags = flags;
    }

    /**
     * Kind 1: payload is a three-argument function and extra a SessionStore, while onPrimary and
     * onSecondary take no arguments.
     */
    public DialogComposable(s2.Function3 payload, s2.Function0 onAction, s2.Function0 onPrimary, s2.Function0 onSecondary, boolean enabled, SessionStore extra, String label, int flags) {
        this.kind = 1;
        this.payload = payload;
        this.onAction = onAction;
        this.onPrimary = onPrimary;
        this.onSecondary = onSecondary;
        this.enabled = enabled;
        this.extra = extra;
        this.label = label;
        this.flags = flags;
    }

    /**
     * Kind 2: payload is the String that EditDialog receives after label. extra is a no-argument
     * function, and both callbacks take one argument.
     */
    public DialogComposable(String label, String payload, boolean enabled, s2.Function0 onAction, s2.Function0 extra, s2.Function1 onPrimary, s2.Function1 onSecondary, int flags) {
        this.kind = 2;
        this.label = label;
        this.payload = payload;
        this.enabled = enabled;
        this.onAction = onAction;
        this.extra = extra;
        this.onPrimary = onPrimary;
        this.onSecondary = onSecondary;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        L.Composer composer = (L.Composer) arg1;
        ((Integer) arg2).intValue();
        // Only the third constructor produces a kind above 1, so default always means EditDialog.
        // arg2 must be a non-null Integer, but its value is never used.
        switch (kind) {
            case 0: {
                int changed = L.d_2.Y(flags | 1);
                AppConstants.SelectionList(
                    (List) payload, label, onAction, enabled,
                    (s2.Function1) onPrimary, (s2.Function1) onSecondary,
                    (s2.Function1) extra, composer, changed
                );
                return f2.Unit.a;
            }
            case 1: {
                int changed = L.d_2.Y(flags | 1);
                // The argument order differs from the constructor's. The two callbacks come before
                // enabled and extra, and label comes last before composer, so a reordering here
                // must follow SessionForm's signature.
                AppConstants.SessionForm(
                    (s2.Function3) payload, onAction,
                    (s2.Function0) onPrimary, (s2.Function0) onSecondary,
                    enabled, (SessionStore) extra,
                    label, composer, changed
                );
                return f2.Unit.a;
            }
            default: {
                int changed = L.d_2.Y(flags | 1);
                AppConstants.EditDialog(
                    label, (String) payload, enabled, onAction,
                    (s2.Function0) extra, (s2.Function1) onPrimary,
                    (s2.Function1) onSecondary, composer, changed
                );
                return f2.Unit.a;
            }
        }
    }
}
