package app.download;

import com.fenrotix.game.data.UserDto;

/**
 * Top bar content: title, navigation icon and actions.
 */
public final class UserPostComposable implements s2.Function2 {
    public final String title;
    public final UserDto user;
    public final boolean navigationEnabled;
    public final s2.Function0 onNavigate;
    public final String actionLabel;
    public final s2.Function0 onAction;
    public final s2.Function0 onSecondaryAction;
    public final boolean actionsEnabled;

    public UserPostComposable(String title, UserDto user, boolean navigationEnabled, s2.Function0 onNavigate, String actionLabel, s2.Function0 onAction, s2.Function0 onSecondaryAction, boolean actionsEnabled) {
        this.title = title;
        this.user = user;
        this.navigationEnabled = navigationEnabled;
        this.onNavigate = onNavigate;
        this.actionLabel = actionLabel;
        this.onAction = onAction;
        this.onSecondaryAction = onSecondaryAction;
        this.actionsEnabled = actionsEnabled;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        L.p_2 composer = (L.p_2) composerObject;
        // When the low two bits of changed equal 2 and A() holds, the whole bar is skipped through
        // O().
        if ((((Number) changedObject).intValue() & 3) == 2 && composer.A()) {
            composer.O();
        } else {
            float defaultHeight = I.N1_2.a;
            I.M1_2 colors = I.N1_2.a(d2.a_2.c, composer);
            // The three slots each get a distinct fixed key. Keep these keys unique and unchanged,
            // or the composer sees the slot content as new.
            T.a_2 titleContent = T.f_2.b(472148146, new TopBarTitleContent(this.title, this.user, 1), composer);
            // The navigation slot only receives the enabled flag and callback. Any disabling is
            // left to TopBarNavigationIcon.
            T.a_2 navigationContent = T.f_2.b(1659125488, new TopBarNavigationIcon(1, this.onNavigate, this.navigationEnabled), composer);
            T.a_2 actionsContent = T.f_2.b(809933671, new TopBarActions(this.actionLabel, this.onAction, this.onSecondaryAction, this.actionsEnabled), composer);
            // The title, navigation and action slots are passed in this order. The null and zero
            // arguments leave the other parameters to the callee.
            I.m_2.b(titleContent, null, navigationContent, actionsContent, 0.0F, null, colors, composer, 3462);
        }

        return f2.Unit.INSTANCE;
    }
}
