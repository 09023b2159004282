/*
 * Maps a numeric variant to one of three fixed action names and passes that name to a stored
 * callback when invoked as a no-argument function, always returning Unit.
 */
package app.download;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class AuthActionCallback implements Function0<Object> {

    public final Function1 callback;

    /**
     * Chooses the action name: 0, 1 and 2 give "login", 3 gives "register", and any other value
     * gives "recover".
     */
    public final int v;

    public AuthActionCallback(int v, Function1 callback) {
        this.v = v;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (this.v) {
            case 0:
                this.callback.invoke("login");
                return Unit.INSTANCE;
            case 1:
                this.callback.invoke("login");
                return Unit.INSTANCE;
            case 2:
                this.callback.invoke("login");
                return Unit.INSTANCE;
            case 3:
                this.callback.invoke("register");
                return Unit.INSTANCE;
            default:
                this.callback.invoke("recover");
                return Unit.INSTANCE;
        }
    }
}
