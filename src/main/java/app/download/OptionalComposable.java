/*
 * Restart lambda shared by three composables, with kind fixed by the constructor. Kind 0 calls
 * AccountPanel with a PatreonAuthClient and two one-argument callbacks. Kind 1 calls LabeledToggle
 * with two strings and a one-argument callback. Kind 2 calls ActionRow with a string and two
 * no-argument callbacks. subject, action and extra are stored as broad types and cast back in
 * invoke, so each kind works only when built by its own constructor.
 */
package app.download;

import app.api.PatreonAuthClient;

public final class OptionalComposable implements s2.Function2 {
    public final int kind;
    public final Object subject;
    public final f2.Function action;
    public final Object extra;
    public final boolean enabled;
    public final int flags;

    /**
     * Kind 0: extra is a second one-argument function, passed after action to AccountPanel.
     */
    public OptionalComposable(PatreonAuthClient subject, s2.Function1 action, s2.Function1 extra, boolean enabled, int flags) {
        this.kind = 0;
        this.subject = subject;
        this.action = action;
        this.extra = extra;
        this.enabled = enabled;
        this.flags = flags;
    }

    /**
     * Kind 1: extra holds the second String rather than a function.
     */
    public OptionalComposable(String subject, String extra, boolean enabled, s2.Function1 action, int flags) {
        this.kind = 1;
        this.subject = subject;
        this.extra = extra;
        this.enabled = enabled;
        this.action = action;
        this.flags = flags;
    }

    /**
     * Kind 2: action and extra become ActionRow's first and second no-argument callbacks, in that
     * order.
     */
    public OptionalComposable(String subject, boolean enabled, s2.Function0 action, s2.Function0 extra, int flags) {
        this.kind = 2;
        this.subject = subject;
        this.enabled = enabled;
        this.action = action;
        this.extra = extra;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        switch (kind) {
            case 0: {
                L.Composer composer = (L.Composer) arg1;
                ((Integer) arg2).intValue();
                // flags | 1 sets the lowest bit before the value passes through L.d_2.Y, and the
                // result is AccountPanel's last argument. The other branches do the same.
                int changed = L.d_2.Y(flags | 1);
                AppConstants.AccountPanel(
                    (PatreonAuthClient) subject,
                    (s2.Function1) action,
                    (s2.Function1) extra,
                    enabled,
                    composer,
                    changed
                );
                return f2.Unit.a;
            }
            case 1: {
                L.Composer composer = (L.Composer) arg1;
                ((Integer) arg2).getClass();
                int changed = L.d_2.Y(flags | 1);
                String secondText = (String) extra;
                boolean flag = enabled;
                s2.Function1 actionFn = (s2.Function1) action;
                AppConstants.LabeledToggle(
                    (String) subject, secondText, flag,
                    actionFn,
                    composer, changed
                );
                return f2.Unit.a;
            }
            default: {
                L.Composer composer = (L.Composer) arg1;
                ((Integer) arg2).intValue();
                int changed = L.d_2.Y(flags | 1);
                AppConstants.ActionRow(
                    (String) subject, enabled,
                    (s2.Function0) action,
                    (s2.Function0) extra,
                    composer, changed
                );
                return f2.Unit.a;
            }
        }
    }
}
