package app.download;

/**
 * Both kinds make the same ImagePreview call with the captured info and callback, so kind does not
 * change the result. The flags go on with bit 0 set.
 */
public final class ActionComposable implements s2.Function2 {
    public final int kind;
    public final ImagePreviewState info;
    public final s2.Function0 callback;
    public final int flags;

    public ActionComposable(ImagePreviewState info, s2.Function0 callback, int flags, int kind) {
        this.kind = kind;
        this.info = info;
        this.callback = callback;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        int kind = this.kind;
        L.Composer composer = (L.Composer) arg1;
        ((Integer) arg2).intValue();
        switch (kind) {
            case 0: {
                int changed = L.d_2.Y(flags | 1);
                AppConstants.ImagePreview(info, callback, composer, changed);
                return f2.Unit.a;
            }
            default: {
                int changed = L.d_2.Y(flags | 1);
                AppConstants.ImagePreview(info, callback, composer, changed);
                return f2.Unit.a;
            }
        }
    }
}
