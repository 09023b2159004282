/*
 * One restart lambda class serves four composables. Depending on variant, invoke calls
 * showInfoBadge (0), showUpdatePage (1 and 2) or showGameCard (any other value) with the captured
 * values. It first sets the low bit of the saved changed mask and runs it through
 * updateChangedFlags. content and target are typed Object so that one class can hold either shape
 * of arguments.
 */
package app.download;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.fenrotix.game.data.GamePostDto;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ParameterizedComposableLambda implements Function2 {
    public final boolean flag;
    public final int variant;
    public final Object content;
    public final Object target;
    public final int changed;
    public final int defaults;

    /**
     * For variants 0 to 2, content holds the text and target the modifier. Any other variant here
     * makes invoke cast the text to GamePostDto and fail with ClassCastException.
     */
    public ParameterizedComposableLambda(String text, boolean flag, Modifier modifier, int changed, int defaults, int variant) {
        this.variant = variant;
        this.content = text;
        this.flag = flag;
        this.target = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Always variant 3, with content holding the post and target the click callback.
     */
    public ParameterizedComposableLambda(GamePostDto post, Function1 onClick, boolean flag, int changed, int defaults) {
        this.variant = 3;
        this.content = post;
        this.target = onClick;
        this.flag = flag;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        switch (this.variant) {
            case 0: {
                Composer composer = (Composer) composerObject;
                ((Integer) changedObject).intValue();
                int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                LinkUtils.showInfoBadge((String) this.content, this.flag, (Modifier) this.target, composer, flags, this.defaults);
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer = (Composer) composerObject;
                ((Integer) changedObject).intValue();
                int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                LinkUtils.showUpdatePage((String) this.content, this.flag, (Modifier) this.target, composer, flags, this.defaults);
                return Unit.INSTANCE;
            }
            // Variant 2 makes the same showUpdatePage call as variant 1.
            case 2: {
                Composer composer = (Composer) composerObject;
                ((Integer) changedObject).intValue();
                int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                LinkUtils.showUpdatePage((String) this.content, this.flag, (Modifier) this.target, composer, flags, this.defaults);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) composerObject;
                ((Integer) changedObject).intValue();
                int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                LinkUtils.showGameCard((GamePostDto) this.content, (Function1) this.target, this.flag, composer, flags, this.defaults);
                return Unit.INSTANCE;
            }
        }
    }
}
