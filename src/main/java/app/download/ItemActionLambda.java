/*
 * Binds one parsed download entry to a one-argument callback so it can be passed where a
 * no-argument function is expected; whatever the callback returns is dropped and Unit is returned.
 */
package app.download;

/**
 * A 0-arity lambda that invokes the wrapped [onAction] function with [item]
 * when executed.
 */
public final class ItemActionLambda implements kotlin.jvm.functions.Function0 {
    public final int variant;
    public final kotlin.jvm.functions.Function1 onAction;
    public final ParsedDownloadEntry item;

    public ItemActionLambda(kotlin.jvm.functions.Function1 onAction, ParsedDownloadEntry item, int variant) {
        this.variant = variant;
        this.onAction = onAction;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        // Both branches pass item to onAction, so variant has no effect on the result.
        switch (this.variant) {
            case 0:
                this.onAction.invoke(this.item);
                return kotlin.Unit.INSTANCE;
            default:
                this.onAction.invoke(this.item);
                return kotlin.Unit.INSTANCE;
        }
    }
}
