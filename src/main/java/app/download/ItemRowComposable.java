package app.download;

/**
 * Replays LinkUtils.downloadItemRow with the captured item, index, selection and callbacks.
 */
public final class ItemRowComposable implements s2.Function2 {
    public final int index;
    public final DownloadItem item;
    public final boolean selected;
    public final s2.Function0 onClick;
    public final s2.Function0 onSecondaryClick;
    public final int changed;

    public ItemRowComposable(DownloadItem item, int index, boolean selected, s2.Function0 onClick, s2.Function0 onSecondaryClick, int changed) {
        this.item = item;
        this.index = index;
        this.selected = selected;
        this.onClick = onClick;
        this.onSecondaryClick = onSecondaryClick;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        L.p_2 composer = (L.p_2) composerObject;
        ((Integer) changedObject).intValue();
        // Bit 0 of changed is forced on. The incoming argument must be an Integer, but its value
        // is ignored.
        int flags = L.d_2.Y(this.changed | 1);
        LinkUtils.downloadItemRow(this.item, this.index, this.selected, this.onClick, this.onSecondaryClick, composer, flags);
        return f2.Unit.INSTANCE;
    }
}
