package app.download;

import com.fenrotix.game.data.TagDto;

/**
 * $r8$classId chooses how $backIcon is read: as a TagDto, as a LabelItem, or otherwise as the
 * click action for the back button.
 */
public final class TagItemLambda implements s2.e_2 {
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
                    L.p_2 composer = (L.p_2) composerArg;
                    // When the low two bits of flags equal 2 (for example, flags 6) and
                    // composer.A() holds, composer.O() is called and nothing is drawn. Every
                    // variant follows this rule.
                    if ((((Number) flags).intValue() & 3) == 2 && composer.A()) {
                        composer.O();
                    } else {
                        AppConstants.HtmlText(((TagDto) $backIcon).getName(), null, 0L, 0L, null, null, null, 0L, null,
                                null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                    }
                    return f2.D_2.a;
                }
            case 1:
                {
                    L.p_2 composer = (L.p_2) composerArg;
                    if ((((Number) flags).intValue() & 3) == 2 && composer.A()) {
                        composer.O();
                    } else {
                        AppConstants.HtmlText(((LabelItem) $backIcon).label, null, 0L, 0L, null, null, null, 0L, null,
                                null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                    }
                    return f2.D_2.a;
                }
            default:
                {
                    L.p_2 composer = (L.p_2) composerArg;
                    if ((((Number) flags).intValue() & 3) == 2 && composer.A()) {
                        composer.O();
                    } else {
                        // The test tag "patreon-back" is the same string that CodeControlHandler
                        // accepts as an action.
                        X.q_2 modifier = AppConstants.withTestTag(X.n_2.a, "patreon-back");
                        T.a_2 content = ComposableLambdas.backButtonContent;
                        I.n1_2.d((s2.a_2) $backIcon, modifier, false, null, null, content, composer, 196608, 28);
                    }
                    return f2.D_2.a;
                }
        }
    }
}
