package app.download;

/**
 * A 0-arity lambda that invokes the wrapped [onAction] function with [item]
 * when executed.
 */
public final class ItemActionLambda implements s2.Function0 {
    public final int variant;
    public final s2.Function1 onAction;
    public final DownloadItem item;

    public ItemActionLambda(s2.Function1 onAction, DownloadItem item, int variant) {
        this.variant = variant;
        this.onAction = onAction;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        // Both variants make the same call. The item is passed exactly as captured, so a null item
        // reaches onAction unchanged.
        switch (this.variant) {
            case 0:
                this.onAction.invoke(this.item);
                return f2.Unit.INSTANCE;
            default:
                this.onAction.invoke(this.item);
                return f2.Unit.INSTANCE;
        }
    }
}
