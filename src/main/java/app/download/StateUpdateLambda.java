/*
 * Turns a single Compose state holder into a parameterless callback. The variant picks one fixed
 * update: setting true, false or null, flipping a Boolean, storing a fixed string or popping the
 * last list item. invoke applies that update and returns Unit. The state's value type has to suit
 * the chosen variant, because the code casts the value without checking.
 */
package app.download;

import java.util.List;

/**
 * Zero-argument action bound to a single state holder; {@code variant} selects
 * which update is applied to that state when it runs.
 */
public final class StateUpdateLambda implements kotlin.jvm.functions.Function0 {
    public final int variant;
    public final androidx.compose.runtime.MutableState state;

    public StateUpdateLambda(int variant, androidx.compose.runtime.MutableState state) {
        this.variant = variant;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        androidx.compose.runtime.MutableState state = this.state;
        // Variants with the same update are interchangeable: 5 and 18 both store true, while 9
        // through 13, 15, 17, 20, 24 to 28 and any unlisted value all store null.
        switch (variant) {
            case 0:
                // Variant 0 leaves the write to LinkUtils.setBooleanValue3 with false instead of
                // calling setValue here.
                LinkUtils.setBooleanValue3(state, false);
                return unit;
            case 1:
                // Keeps at least one element: [a, b, c] becomes [a, b], while a one-element or
                // empty list is left unchanged. The value must be a List or the cast throws.
                if (((List) state.getValue()).size() > 1) {
                    state.setValue(kotlin.collections.CollectionsKt.dropLast((List) state.getValue(), 1));
                }

                return unit;
            case 2:
                // Variants 2 and 3 store one of two fixed strings, so this state must accept a
                // String.
                state.setValue("bind");
                return unit;
            case 3:
                state.setValue("register");
                return unit;
            case 4:
                // The flip variants (4, 7, 8, 16, 21, 22 and 23) unbox the current value, so it
                // must be a non-null Boolean; null throws NullPointerException and any other type
                // ClassCastException.
                state.setValue(!((Boolean) state.getValue()));
                return unit;
            case 5:
                state.setValue(Boolean.TRUE);
                return unit;
            case 6:
                state.setValue(Boolean.FALSE);
                return unit;
            case 7:
                state.setValue(!((Boolean) state.getValue()));
                return unit;
            case 8:
                state.setValue(!((Boolean) state.getValue()));
                return unit;
            case 9:
                // Null is written as is, so these variants suit holders of nullable values.
                state.setValue(null);
                return unit;
            case 10:
                state.setValue(null);
                return unit;
            case 11:
                state.setValue(null);
                return unit;
            case 12:
                state.setValue(null);
                return unit;
            case 13:
                state.setValue(null);
                return unit;
            case 14:
                state.setValue(Boolean.FALSE);
                return unit;
            case 15:
                state.setValue(null);
                return unit;
            case 16: {
                List hosts = LinkUtils.pixelDrainHosts;
                state.setValue(!((Boolean) state.getValue()));
                return unit;
            }
            case 17: {
                List hosts = LinkUtils.pixelDrainHosts;
                state.setValue(null);
                return unit;
            }
            case 18: {
                List hosts = LinkUtils.pixelDrainHosts;
                state.setValue(Boolean.TRUE);
                return unit;
            }
            case 19: {
                List hosts = LinkUtils.pixelDrainHosts;
                state.setValue(Boolean.FALSE);
                return unit;
            }
            case 20: {
                List hosts = LinkUtils.pixelDrainHosts;
                state.setValue(null);
                return unit;
            }
            case 21: {
                List hosts = LinkUtils.pixelDrainHosts;
                state.setValue(!((Boolean) state.getValue()));
                return unit;
            }
            case 22: {
                List hosts = LinkUtils.pixelDrainHosts;
                state.setValue(!((Boolean) state.getValue()));
                return unit;
            }
            case 23: {
                List hosts = LinkUtils.pixelDrainHosts;
                state.setValue(!((Boolean) state.getValue()));
                return unit;
            }
            case 24: {
                List hosts = LinkUtils.pixelDrainHosts;
                state.setValue(null);
                return unit;
            }
            case 25: {
                List hosts = LinkUtils.pixelDrainHosts;
                state.setValue(null);
                return unit;
            }
            case 26: {
                List hosts = LinkUtils.pixelDrainHosts;
                state.setValue(null);
                return unit;
            }
            case 27: {
                List hosts = LinkUtils.pixelDrainHosts;
                state.setValue(null);
                return unit;
            }
            case 28: {
                List hosts = LinkUtils.pixelDrainHosts;
                state.setValue(null);
                return unit;
            }
            default: {
                List hosts = LinkUtils.pixelDrainHosts;
                state.setValue(null);
                return unit;
            }
        }
    }
}
