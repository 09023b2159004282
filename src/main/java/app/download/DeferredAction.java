/*
 * A deferred call bound to an index. Each constructor fixes kind and stores a target and a
 * payload, and invoke dispatches on kind. Kind 0 calls a two-argument function with the list and
 * the index. Kind 1 calls a one-argument function with the index and then calls setValue(false) on
 * the payload. Kind 2 returns the result of EnumDescriptor.e for the index, name and descriptor.
 */
package app.download;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.serialization.internal.EnumDescriptor;

public final class DeferredAction implements Function0 {
    /**
     * This is 0, 1 or 2, set only by the chosen constructor; it decides how target and payload are
     * cast in invoke.
     */
    public final int kind;
    public final Object target;
    public final int index;
    public final Object payload;

    /**
     * Kind 1: the target receives the index, and the payload is set to false afterwards.
     */
    public DeferredAction(int index, L.b0_2 payload, Function1 target) {
        this.kind = 1;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    /**
     * Kind 2: the target is a String that is passed on with the index and the descriptor.
     */
    public DeferredAction(int index, String target, EnumDescriptor payload) {
        this.kind = 2;
        this.index = index;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Kind 0: the list and the index are passed together to the two-argument target.
     */
    public DeferredAction(Function2 target, List payload, int index) {
        this.kind = 0;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        int index = this.index;
        Object payload = this.payload;
        // Any kind other than 0 or 1 falls to the default branch, which, through the constructors,
        // only kind 2 reaches.
        switch (this.kind) {
            case 0:
                ((Function2) target).invoke((List) payload, Integer.valueOf(index));
                return unit;
            case 1:
                ((Function1) target).invoke(Integer.valueOf(index));
                L.b0_2 state = (L.b0_2) payload;
                List hosts = LinkUtils.pixelDrainHosts;
                // This runs after the callback returns, so the callback still sees the payload's
                // previous value.
                state.setValue(Boolean.FALSE);
                return unit;
            default:
                // Only this branch returns something other than Unit.
                return EnumDescriptor.e(index, (String) target, (EnumDescriptor) payload);
        }
    }
}
