/*
 * Holds state across a suspension in SaveManager.withSlotLock: a lock object, a saved value and
 * the resumed input. On resume, withSlotLock is called again with null for both leading arguments
 * and this object as continuation.
 */
package app.api;

import L2.a_2;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
    public Object savedValue;
    public a_2 lock;
    public Object input;
    public int state;
    public final SaveManager owner;

    public LoadContinuation(SaveManager saveManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = saveManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.input = obj;
        // sign bit tells the callee it is being resumed through this continuation
        this.state |= Integer.MIN_VALUE;
        return this.owner.withSlotLock(null, null, this);
    }
}
