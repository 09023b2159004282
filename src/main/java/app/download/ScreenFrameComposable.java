package app.download;

/**
 * Re-invokes {@link LinkUtils#appText} with the captured arguments.
 */
public final class ScreenFrameComposable implements s2.Function2 {
    /**
     * Every argument of appText is captured so the call can be replayed with identical values.
     */
    public final String text;
    public final X.q_2 modifier;
    public final long color;
    public final long fontSize;
    public final J0.i_2 fontStyle;
    public final J0.k_2 fontWeight;
    public final J0.q_2 fontFamily;
    public final long letterSpacing;
    public final P0.j_2 textDecoration;
    public final P0.i_2 textAlign;
    public final long lineHeight;
    public final int overflow;
    public final boolean softWrap;
    public final int maxLines;
    public final int minLines;
    public final s2.Function1 onTextLayout;
    public final E0.K_2 style;
    public final int changed;
    public final int changed1;
    public final int defaults;

    public ScreenFrameComposable(String text, X.q_2 modifier, long color, long fontSize, J0.i_2 fontStyle, J0.k_2 fontWeight, J0.q_2 fontFamily, long letterSpacing, P0.j_2 textDecoration, P0.i_2 textAlign, long lineHeight, int overflow, boolean softWrap, int maxLines, int minLines, s2.Function1 onTextLayout, E0.K_2 style, int changed, int changed1, int defaults) {
        this.text = text;
        this.modifier = modifier;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.fontWeight = fontWeight;
        this.fontFamily = fontFamily;
        this.letterSpacing = letterSpacing;
        this.textDecoration = textDecoration;
        this.textAlign = textAlign;
        this.lineHeight = lineHeight;
        this.overflow = overflow;
        this.softWrap = softWrap;
        this.maxLines = maxLines;
        this.minLines = minLines;
        this.onTextLayout = onTextLayout;
        this.style = style;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        L.p_2 composer = (L.p_2) composerObject;
        ((Integer) changedObject).intValue();
        // Only the first mask gets bit 0 forced on. changed1 passes through Y unaltered, and
        // defaults is passed as it is.
        int flags = L.d_2.Y(this.changed | 1);
        int flags1 = L.d_2.Y(this.changed1);
        // The argument order must match appText exactly. color, fontSize, letterSpacing and
        // lineHeight are all long, and the three int fields sit side by side, so a swap still
        // compiles.
        LinkUtils.appText(this.text, this.modifier, this.color, this.fontSize, this.fontStyle, this.fontWeight, this.fontFamily, this.letterSpacing, this.textDecoration, this.textAlign, this.lineHeight, this.overflow, this.softWrap, this.maxLines, this.minLines, this.onTextLayout, this.style, composer, flags, flags1, this.defaults);
        return f2.Unit.INSTANCE;
    }
}
