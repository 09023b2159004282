/*
 * Holds the arguments for a later call to one of two composables and replays them when Compose
 * invokes it with a Composer. Each constructor fixes a variant. The first stores the arguments for
 * showPatreonComplete and the second those for InstalledGamesList. Both share generic Object
 * fields, which invoke casts back to the types that constructor took.
 */
package app.download;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.List;

import androidx.compose.foundation.layout.PaddingValues;

public final class ComposableCallAction implements Function2<Composer, Integer, Object> {

    /**
     * Set only by the constructors: 0 for the String-based form and 1 for the PaddingValues form;
     * invoke treats any non-zero value as the second form.
     */
    public final int variant;

    public final Object first;

    public final boolean flag;

    public final Object second;

    public final Function1 callback;

    public final Object list;

    public final Function1 callback2;

    public final boolean enabled;

    /**
     * Changed-flags of the original call, replayed on every restart.
     */
    public final int flags;

    public ComposableCallAction(String first, boolean flag, String second, Function1 callback, Function2 list, Function1 callback2, boolean enabled, int flags) {
        this.variant = 0;
        this.first = first;
        this.flag = flag;
        this.second = second;
        this.callback = callback;
        this.list = list;
        this.callback2 = callback2;
        this.enabled = enabled;
        this.flags = flags;
    }

    public ComposableCallAction(PaddingValues first, List second, boolean flag, Function1 callback, List list, boolean enabled, Function1 callback2, int flags) {
        this.variant = 1;
        this.first = first;
        this.second = second;
        this.flag = flag;
        this.callback = callback;
        this.list = list;
        this.enabled = enabled;
        this.callback2 = callback2;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Composer p1, Integer p2) {
        switch (this.variant) {
            case 0:
                // The Integer argument is ignored; bit 1 is ORed into the saved flags and passed
                // through updateChangedFlags before the replayed call, as Compose expects of a
                // restart.
                AppConstants.showPatreonComplete((String) this.first, this.flag, (String) this.second, this.callback, (Function2) this.list, this.callback2, this.enabled, p1, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                return Unit.INSTANCE;
            default:
                AppConstants.InstalledGamesList((PaddingValues) this.first, (List) this.second, this.flag, this.callback, (List) this.list, this.enabled, this.callback2, p1, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                return Unit.INSTANCE;
        }
    }
}
