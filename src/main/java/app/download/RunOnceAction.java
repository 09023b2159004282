/*
 * Adapts a no-argument action to Function0: invoking it runs the wrapped action and returns Unit,
 * dropping whatever the action returned.
 */
package app.download;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RunOnceAction implements Function0 {
    public final int mode;
    public final Function0 action;

    /**
     * The constructor takes the action first and mode second.
     */
    public RunOnceAction(Function0 action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        // Both branches run action exactly once, so mode does not change behaviour.
        switch (this.mode) {
            case 0:
                this.action.invoke();
                return Unit.INSTANCE;
            default:
                this.action.invoke();
                return Unit.INSTANCE;
        }
    }
}
