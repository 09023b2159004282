/*
 * Supplies two-argument slot lambdas that take a Composer and an int mask and draw one fixed piece
 * of content chosen by selector. Twenty-four shared constants cover selectors 0 through 23. invoke
 * is one switch, and every branch first checks whether it may skip. Otherwise it emits either an
 * I.s0.a call, fed a value from U2.d_2.m0 and an optional label, or an AppConstants.HtmlText call
 * with a literal string.
 */
package app.download;

import androidx.compose.runtime.Composer;
import app.theme.ThemeColors;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/* Icon and text slot content for the screens' buttons and fields; the selector picks which one is drawn. */
public final class MenuAction implements Function2 {
    /**
     * Fixed at construction. Values 0 to 22 each have their own case; any other value, including
     * 23 for Placeholder or a negative number, falls to the default branch.
     */
    public final int selector;
    /**
     * Built once at class load and reused by every caller that reads them. The constructor is
     * public, so instances with any selector can also be made.
     */
    public static final MenuAction GoBack = new MenuAction(0);
    public static final MenuAction Search = new MenuAction(1);
    public static final MenuAction SearchGame = new MenuAction(2);
    public static final MenuAction GoUp = new MenuAction(3);
    public static final MenuAction PreviousPage = new MenuAction(4);
    /**
     * Names and drawn content can diverge: GoBack and BackAlt build identical calls, PreviousPage
     * matches PreviousItem, and NextPage matches NextItem.
     */
    public static final MenuAction NextPage = new MenuAction(5);
    public static final MenuAction ReturnToList = new MenuAction(6);
    public static final MenuAction Close = new MenuAction(7);
    public static final MenuAction PreviousItem = new MenuAction(8);
    public static final MenuAction NextItem = new MenuAction(9);
    public static final MenuAction SearchByName = new MenuAction(10);
    public static final MenuAction OpenMenu = new MenuAction(11);
    public static final MenuAction Refresh = new MenuAction(12);
    public static final MenuAction BackAlt = new MenuAction(13);
    public static final MenuAction SelectAll = new MenuAction(14);
    public static final MenuAction OpenFilter = new MenuAction(15);
    public static final MenuAction ShowPersistent = new MenuAction(16);
    public static final MenuAction Exit = new MenuAction(17);
    public static final MenuAction ShowReload = new MenuAction(18);
    public static final MenuAction ShowAutoArchive = new MenuAction(19);
    public static final MenuAction Export = new MenuAction(20);
    public static final MenuAction Delete = new MenuAction(21);
    public static final MenuAction ActivationCode = new MenuAction(22);
    public static final MenuAction Placeholder = new MenuAction(23);

    public MenuAction(int i) {
        this.selector = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be a Composer and the second a Number; anything else throws
        // ClassCastException before any branch runs.
        Composer it = (Composer) obj;
        // Every branch reads only the low two bits of this int.
        int i = ((Number) obj2).intValue();
        // z records whether this call may skip. It starts false, so drawing is the default in
        // every branch.
        boolean z = false;
        switch (this.selector) {
            case 0:
                Composer it2 = it;
                // Skip rule used by every case: the branch calls skipToGroupEnd and emits nothing
                // only when the low two bits equal 2 and getSkipping is true. For example, mask 6
                // gives 6 & 3 = 2 and skips if the composer allows it, while mask 1 gives 1 and
                // always draws.
                int i2 = i & 3;
                int i3 = 2;
                if (i2 == i3 && it2.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it2.skipToGroupEnd();
                } else {
                    // Cases 0, 3, 4, 5, 6, 8, 9 and 13 pass this same id to U2.d_2.m0. Here the
                    // result and a label from ChineseText.transliterate go to I.s0.a, followed by
                    // null, 0L, the composer, 0 and 12.
                    i0.b_2 painter = U2.d_2.m0(2130968599, it2);
                    I.s0.a(painter, ChineseText.transliterate("\u8fd4\u56de"), null, 0L, it2, 0, 12);
                }
                // Each case returns directly, so control never falls through into the next case.
                return Unit.INSTANCE;
            case 1:
                Composer it3 = it;
                int i4 = i & 3;
                int i5 = 2;
                if (i4 == i5 && it3.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it3.skipToGroupEnd();
                } else {
                    // Cases 1 and 11 pass the same id to U2.d_2.m0. Case 1 adds a label, while
                    // case 11 does not.
                    i0.b_2 painter2 = U2.d_2.m0(2130968630, it3);
                    I.s0.a(painter2, ChineseText.transliterate("\u641c\u7d22"), null, 0L, it3, 0, 12);
                }
                return Unit.INSTANCE;
            case 2:
                Composer it4 = it;
                int i6 = i & 3;
                int i7 = 2;
                if (i6 == i7 && it4.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it4.skipToGroupEnd();
                } else {
                    // Text-only branch: the literal goes straight to AppConstants.HtmlText without
                    // a transliterate step. Every HtmlText case here ends with 6, 0 and 131070
                    // after the composer.
                    AppConstants.HtmlText("搜索游戏", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it4, 6, 0, 131070);
                }
                return Unit.INSTANCE;
            case 3:
                Composer it5 = it;
                int i8 = i & 3;
                int i9 = 2;
                if (i8 == i9 && it5.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it5.skipToGroupEnd();
                } else {
                    i0.b_2 painter3 = U2.d_2.m0(2130968599, it5);
                    // Case 3 differs from case 0 only in its escaped label.
                    I.s0.a(painter3, ChineseText.transliterate("\u8fd4\u56de\u4e0a\u7ea7"), null, 0L, it5, 0, 12);
                }
                return Unit.INSTANCE;
            case 4:
                Composer it6 = it;
                int i10 = i & 3;
                int i11 = 2;
                if (i10 == i11 && it6.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it6.skipToGroupEnd();
                } else {
                    i0.b_2 painter4 = U2.d_2.m0(2130968599, it6);
                    // Cases 4, 6, 7 and 8 pass e0.r_2.c as the fourth argument, with 3072 and 4
                    // after the composer, where most other icon cases pass 0L with 0 and 12.
                    I.s0.a(painter4, ChineseText.transliterate("\u4e0a\u4e00\u5f20"), null, e0.r_2.c, it6, 3072, 4);
                }
                return Unit.INSTANCE;
            case 5:
                Composer it7 = it;
                int i12 = i & 3;
                int i13 = 2;
                if (i12 == i13 && it7.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it7.skipToGroupEnd();
                } else {
                    i0.b_2 painter5 = U2.d_2.m0(2130968599, it7);
                    String transliterate = ChineseText.transliterate("\u4e0b\u4e00\u5f20");
                    long defaultTint = e0.r_2.c;
                    // Only cases 5 and 9 fill the third argument, using a.a_2.T applied to X.n_2.a
                    // and 180.0f. They then pass 3456 and 0 after the composer.
                    I.s0.a(painter5, transliterate, a.a_2.T(X.n_2.a, 180.0f), defaultTint, it7, 3456, 0);
                }
                return Unit.INSTANCE;
            case 6:
                Composer it8 = it;
                int i14 = i & 3;
                int i15 = 2;
                if (i14 == i15 && it8.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it8.skipToGroupEnd();
                } else {
                    i0.b_2 painter6 = U2.d_2.m0(2130968599, it8);
                    // Case 6 uses the same id and label as cases 0 and 13 but differs in the
                    // fourth argument and the trailing ints.
                    I.s0.a(painter6, ChineseText.transliterate("\u8fd4\u56de"), null, e0.r_2.c, it8, 3072, 4);
                }
                return Unit.INSTANCE;
            case 7:
                Composer it9 = it;
                int i16 = i & 3;
                int i17 = 2;
                if (i16 == i17 && it9.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it9.skipToGroupEnd();
                } else {
                    i0.b_2 painter7 = U2.d_2.m0(2130968637, it9);
                    // Cases 7 and 17 share this id; case 7 passes e0.r_2.c where case 17 passes
                    // 0L.
                    I.s0.a(painter7, ChineseText.transliterate("\u5173\u95ed"), null, e0.r_2.c, it9, 3072, 4);
                }
                return Unit.INSTANCE;
            case 8:
                Composer it10 = it;
                int i18 = i & 3;
                int i19 = 2;
                if (i18 == i19 && it10.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it10.skipToGroupEnd();
                } else {
                    i0.b_2 painter8 = U2.d_2.m0(2130968599, it10);
                    // Case 8 builds exactly the same call as case 4.
                    I.s0.a(painter8, ChineseText.transliterate("\u4e0a\u4e00\u5f20"), null, e0.r_2.c, it10, 3072, 4);
                }
                return Unit.INSTANCE;
            case 9:
                Composer it11 = it;
                int i20 = i & 3;
                int i21 = 2;
                if (i20 == i21 && it11.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it11.skipToGroupEnd();
                } else {
                    i0.b_2 painter9 = U2.d_2.m0(2130968599, it11);
                    String transliterate2 = ChineseText.transliterate("\u4e0b\u4e00\u5f20");
                    long defaultTint2 = e0.r_2.c;
                    // Case 9 repeats case 5 argument for argument.
                    I.s0.a(painter9, transliterate2, a.a_2.T(X.n_2.a, 180.0f), defaultTint2, it11, 3456, 0);
                }
                return Unit.INSTANCE;
            case 10:
                Composer it12 = it;
                int i22 = i & 3;
                int i23 = 2;
                if (i22 == i23 && it12.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it12.skipToGroupEnd();
                } else {
                    AppConstants.HtmlText("搜索游戏名称、包名或拼音", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it12, 6, 0, 131070);
                }
                return Unit.INSTANCE;
            case 11:
                Composer it13 = it;
                int i24 = i & 3;
                int i25 = 2;
                if (i24 == i25 && it13.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it13.skipToGroupEnd();
                } else {
                    i0.b_2 painter10 = U2.d_2.m0(2130968630, it13);
                    // The only icon branch with a null second argument; it also passes 48 instead
                    // of 0 after the composer.
                    I.s0.a(painter10, null, null, 0L, it13, 48, 12);
                }
                return Unit.INSTANCE;
            case 12:
                Composer it14 = it;
                int i26 = i & 3;
                int i27 = 2;
                if (i26 == i27 && it14.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it14.skipToGroupEnd();
                } else {
                    // Cases 12, 15, 20 and 21 each pass U2.d_2.m0 an id that no other case uses.
                    i0.b_2 painter11 = U2.d_2.m0(2130968629, it14);
                    I.s0.a(painter11, ChineseText.transliterate("\u5237\u65b0"), null, 0L, it14, 0, 12);
                }
                return Unit.INSTANCE;
            case 13:
                Composer it15 = it;
                int i28 = i & 3;
                int i29 = 2;
                if (i28 == i29 && it15.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it15.skipToGroupEnd();
                } else {
                    i0.b_2 painter12 = U2.d_2.m0(2130968599, it15);
                    // Identical to case 0 in every argument.
                    I.s0.a(painter12, ChineseText.transliterate("\u8fd4\u56de"), null, 0L, it15, 0, 12);
                }
                return Unit.INSTANCE;
            case 14:
                Composer it16 = it;
                int i30 = i & 3;
                int i31 = 2;
                if (i30 == i31 && it16.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it16.skipToGroupEnd();
                } else {
                    AppConstants.HtmlText("全部", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it16, 6, 0, 131070);
                }
                return Unit.INSTANCE;
            case 15:
                Composer it17 = it;
                int i32 = i & 3;
                int i33 = 2;
                if (i32 == i33 && it17.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it17.skipToGroupEnd();
                } else {
                    i0.b_2 painter13 = U2.d_2.m0(2130968631, it17);
                    I.s0.a(painter13, ChineseText.transliterate("\u7b5b\u9009\u8bbe\u7f6e"), null, 0L, it17, 0, 12);
                }
                return Unit.INSTANCE;
            case 16:
                Composer it18 = it;
                int i34 = i & 3;
                int i35 = 2;
                if (i34 == i35 && it18.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it18.skipToGroupEnd();
                } else {
                    // Cases 16, 18 and 19 differ only in their literal text, each of which mixes a
                    // word in Latin script into the label.
                    AppConstants.HtmlText("显示persistent", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it18, 6, 0, 131070);
                }
                return Unit.INSTANCE;
            case 17:
                Composer it19 = it;
                int i36 = i & 3;
                int i37 = 2;
                if (i36 == i37 && it19.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it19.skipToGroupEnd();
                } else {
                    i0.b_2 painter14 = U2.d_2.m0(2130968637, it19);
                    I.s0.a(painter14, ChineseText.transliterate("\u9000\u51fa"), null, 0L, it19, 0, 12);
                }
                return Unit.INSTANCE;
            case 18:
                Composer it20 = it;
                int i38 = i & 3;
                int i39 = 2;
                if (i38 == i39 && it20.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it20.skipToGroupEnd();
                } else {
                    AppConstants.HtmlText("显示reload", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it20, 6, 0, 131070);
                }
                return Unit.INSTANCE;
            case 19:
                Composer it21 = it;
                int i40 = i & 3;
                int i41 = 2;
                if (i40 == i41 && it21.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it21.skipToGroupEnd();
                } else {
                    AppConstants.HtmlText("显示auto存档", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it21, 6, 0, 131070);
                }
                return Unit.INSTANCE;
            case 20:
                Composer it22 = it;
                int i42 = i & 3;
                int i43 = 2;
                if (i42 == i43 && it22.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it22.skipToGroupEnd();
                } else {
                    i0.b_2 painter15 = U2.d_2.m0(2130968608, it22);
                    I.s0.a(painter15, ChineseText.transliterate("\u5bfc\u51fa"), null, 0L, it22, 0, 12);
                }
                return Unit.INSTANCE;
            case 21:
                Composer it23 = it;
                int i44 = i & 3;
                int i45 = 2;
                if (i44 == i45 && it23.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it23.skipToGroupEnd();
                } else {
                    i0.b_2 painter16 = U2.d_2.m0(2130968633, it23);
                    // The only branch that passes ThemeColors.errorColor as the fourth argument.
                    I.s0.a(painter16, ChineseText.transliterate("\u5220\u9664"), null, ThemeColors.errorColor, it23, 3072, 4);
                }
                return Unit.INSTANCE;
            case 22:
                Composer it24 = it;
                int i46 = i & 3;
                int i47 = 2;
                if (i46 == i47 && it24.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it24.skipToGroupEnd();
                } else {
                    AppConstants.HtmlText("激活码", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it24, 6, 0, 131070);
                }
                return Unit.INSTANCE;
            default:
                Composer it25 = it;
                int i48 = i & 3;
                if (i48 == 2 && it25.getSkipping()) {
                    z = true;
                }
                if (z) {
                    it25.skipToGroupEnd();
                } else {
                    // Serves selector 23 and any value outside 0 to 22 by drawing a literal
                    // pattern of five dash-separated groups of X.
                    AppConstants.HtmlText("XXXXX-XXXXX-XXXXX-XXXXX-XXXXX", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it25, 6, 0, 131070);
                }
                return Unit.INSTANCE;
        }
    }
}
