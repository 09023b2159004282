/*
 * Integer callback that forwards the value, together with one MutableIntState and three
 * MutableStates, to AppConstants.resetDetailState and returns Unit.
 */
package app.download;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class IntComposableAction implements Function1<Integer, Object> {

    public final int variant;

    public final MutableIntState state;

    public final MutableState first;

    public final MutableState second;

    public final MutableState third;

    /**
     * The last parameter is the variant; all four switch branches make the same call, so it has no
     * effect on the result.
     */
    public IntComposableAction(MutableIntState mutableIntState, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, int v) {
        this.variant = v;
        this.state = mutableIntState;
        this.first = mutableState;
        this.second = mutableState2;
        this.third = mutableState3;
    }

    @Override
    public final Object invoke(Integer p1) {
        // Unboxing here means a null argument throws NullPointerException before any state is
        // touched.
        int value = p1;
        switch (this.variant) {
            case 0:
                // Argument order is the int state, then first, second and third, then the value.
                AppConstants.resetDetailState(this.state, this.first, this.second, this.third, value);
                return Unit.INSTANCE;
            case 1:
                AppConstants.resetDetailState(this.state, this.first, this.second, this.third, value);
                return Unit.INSTANCE;
            case 2:
                AppConstants.resetDetailState(this.state, this.first, this.second, this.third, value);
                return Unit.INSTANCE;
            default:
                AppConstants.resetDetailState(this.state, this.first, this.second, this.third, value);
                return Unit.INSTANCE;
        }
    }
}
