/*
 * Builds a top app bar as a composable slot. Unless skipping applies, it reads
 * UiHelpers.topAppBarExpandedHeight and bar colours for ThemeColors.barBackground. It then wraps
 * the title, the leading action, and the content action with its enabled flag into three
 * remembered composable lambdas. Finally it passes them, with the height and colours, to
 * UiHelpers.TopAppBar.
 */
package app.download;

import androidx.compose.material3.TopAppBarColors;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import app.theme.ThemeColors;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TitledSection implements Function2 {
    public final String title;
    public final Function0 leading;
    public final boolean enabled;
    public final Function0 content;

    public TitledSection(String title, Function0 leading, Function0 content, boolean enabled) {
        this.title = title;
        this.leading = leading;
        this.enabled = enabled;
        this.content = content;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int changed = ((Number) obj2).intValue();
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            float topBarDefault = UiHelpers.topAppBarExpandedHeight();
            TopAppBarColors colors = UiHelpers.topAppBarColors(ThemeColors.barBackground, composer, 0);
            String str = this.title;
            // Each slot is remembered under its own fixed key through rememberComposableLambda, so
            // recomposition reuses the lambda object instead of building a new one.
            ComposableLambda titleContent = ComposableLambdaKt.rememberComposableLambda(-966468973, true, new StringContent(str, 5), composer, 54);
            Function0 function0 = this.leading;
            ComposableLambda leadingContent = ComposableLambdaKt.rememberComposableLambda(-63548395, true, new IconButtonContent(2, function0), composer, 54);
            boolean z = this.enabled;
            Function0 function02 = this.content;
            // content and enabled end up together in the fourth argument through ActionButtons,
            // not in a body slot; the second and sixth arguments stay null.
            UiHelpers.TopAppBar(titleContent, null, leadingContent, ComposableLambdaKt.rememberComposableLambda(125528702, true, new ActionButtons(2, function02, z), composer, 54), topBarDefault, null, colors, composer, 3462);
        }
        return Unit.INSTANCE;
    }
}
