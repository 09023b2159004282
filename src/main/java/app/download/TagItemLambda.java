/*
 * Draws one of three small pieces of content chosen by $r8$classId. Case 0 shows a TagDto's name
 * and case 1 a LabelItem's label, both through AppConstants.HtmlText. Any other id draws an
 * IconButton tagged patreon-back whose click runs the stored Function0. $backIcon holds whichever
 * object the branch needs and is cast only at invoke time.
 */
package app.download;

import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;

import com.fenrotix.game.data.TagDto;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TagItemLambda implements Function2 {
    public final int $r8$classId;
    public final Object $backIcon;

    public TagItemLambda(int classId, Object backIcon) {
        $r8$classId = classId;
        $backIcon = backIcon;
    }

    @Override
    public final Object invoke(Object composerArg, Object flags) {
        switch ($r8$classId) {
            case 0:
                {
                    Composer composer = (Composer) composerArg;
                    // When the low two bits of flags equal 2 and the composer is skipping,
                    // skipToGroupEnd runs and nothing is drawn. For example, flags 6 gives 2 and
                    // may skip, while flags 3 always draws.
                    if ((((Number) flags).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        AppConstants.HtmlText(((TagDto) $backIcon).getName(), null, 0L, 0L, null, null, null, 0L, null,
                                null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    Composer composer = (Composer) composerArg;
                    if ((((Number) flags).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        AppConstants.HtmlText(((LabelItem) $backIcon).label, null, 0L, 0L, null, null, null, 0L, null,
                                null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) composerArg;
                    if ((((Number) flags).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // The test tag uses the same string as the patreon-back action that
                        // CodeControlHandler handles.
                        Modifier modifier = AppConstants.withTestTag(Modifier.Companion, "patreon-back");
                        ComposableLambda content = ComposableLambdas.backButtonContent;
                        // backButtonContent supplies the icon drawn inside the button, and
                        // $backIcon must be a Function0 or the cast fails here.
                        IconButtonKt.IconButton((Function0) $backIcon, modifier, false, null, null, (Function2) content, composer, 196608, 28);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
