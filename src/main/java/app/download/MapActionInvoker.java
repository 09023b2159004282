/*
 * Composable-content lambda that draws one download group through AppScreens.DownloadGroupContent.
 * It passes the group, its state map and the five action callbacks in the order select, start,
 * pause, open, delete. The Integer argument from Compose is ignored. The stored changedBits are
 * ORed with 1 and run through updateChangedFlags to form the mask passed on.
 */
package app.download;

import java.util.Map;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class MapActionInvoker implements Function2 {
    public final DownloadTaskGroup group;
    public final Map states;
    public final Function0 onSelect;
    public final Function0 onStart;
    public final Function0 onPause;
    public final Function0 onOpen;
    public final Function0 onDelete;
    public final int changedBits;

    /**
     * The five callbacks all have type Function0, so passing them out of order compiles but wires
     * the wrong actions to the row.
     */
    public MapActionInvoker(DownloadTaskGroup group, Map states, Function0 onSelect,
                            Function0 onStart, Function0 onPause, Function0 onOpen, Function0 onDelete,
                            int changedBits) {
        this.group = group;
        this.states = states;
        this.onSelect = onSelect;
        this.onStart = onStart;
        this.onPause = onPause;
        this.onOpen = onOpen;
        this.onDelete = onDelete;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        ((Integer) o1).intValue();
        int i = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
        AppScreens.DownloadGroupContent(group, states, onSelect, onStart, onPause, this.onOpen, onDelete, composer, i);
        return Unit.INSTANCE;
    }
}
