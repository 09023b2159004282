/*
 * Builds the content of a screen's top app bar. It wraps the title with the user, the navigation
 * icon with its callback and enabled flag, and the actions with their label, two callbacks and
 * enabled flag. Each wrapper becomes a remembered composable lambda, and all three go to
 * UiHelpers.TopAppBar with colours based on ThemeColors.barBackground.
 */
package app.download;

import androidx.compose.material3.TopAppBarColors;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.theme.ThemeColors;

import com.fenrotix.game.data.UserDto;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Top bar content: title, navigation icon and actions.
 */
public final class UserPostComposable implements Function2 {
    public final String title;
    public final UserDto user;
    public final boolean navigationEnabled;
    public final Function0 onNavigate;
    public final String actionLabel;
    public final Function0 onAction;
    public final Function0 onSecondaryAction;
    public final boolean actionsEnabled;

    public UserPostComposable(String title, UserDto user, boolean navigationEnabled, Function0 onNavigate, String actionLabel, Function0 onAction, Function0 onSecondaryAction, boolean actionsEnabled) {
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
        Composer composer = (Composer) composerObject;
        // Low mask bits of 2 plus a skipping composer mean the inputs are unchanged, so the whole
        // bar is skipped.
        if ((((Number) changedObject).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            float defaultHeight = UiHelpers.topAppBarExpandedHeight();
            TopAppBarColors colors = UiHelpers.topAppBarColors(ThemeColors.barBackground, composer, 0);
            // rememberComposableLambda keeps one lambda object per key across recompositions and
            // refreshes its block, so the slots keep their identity while the title or user
            // changes.
            ComposableLambda titleContent = ComposableLambdaKt.rememberComposableLambda(472148146, true, new TopBarTitleContent(this.title, this.user, 1), composer, 54);
            // The argument order differs between wrappers: TopBarNavigationIcon takes the variant
            // first, TopBarTitleContent last.
            ComposableLambda navigationContent = ComposableLambdaKt.rememberComposableLambda(1659125488, true, new TopBarNavigationIcon(1, this.onNavigate, this.navigationEnabled), composer, 54);
            ComposableLambda actionsContent = ComposableLambdaKt.rememberComposableLambda(809933671, true, new TopBarActions(this.actionLabel, this.onAction, this.onSecondaryAction, this.actionsEnabled), composer, 54);
            // The title, navigation and action slots are passed in this order. The null arguments
            // leave the other parameters to the callee; the height is the computed default.
            UiHelpers.TopAppBar(titleContent, null, navigationContent, actionsContent, defaultHeight, null, colors, composer, 3462);
        }

        return Unit.INSTANCE;
    }
}
