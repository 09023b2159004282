/*
 * Reports the current size of the captured list, boxed as an Integer. Both branches read the size
 * when invoked, so later changes to the list are reflected.
 */
package app.download;

import java.util.List;

public final class ListSizeAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final List items;

    public ListSizeAction(int kind, List items) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                return items.size();
            default:
                return items.size();
        }
    }
}
