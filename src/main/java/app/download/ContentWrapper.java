/*
 * Captures the arguments of AppConstants.showAuthScreen so the call can be repeated as a Function2
 * that receives a Composer. invoke forwards fifteen stored values unchanged, in constructor order,
 * then the Composer. It then adds two ints derived from flags and mask through L.d_2.Y.
 */
package app.download;

import androidx.compose.runtime.Composer;
import app.api.PatreonAuthClient;
import app.api.SessionStore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ContentWrapper implements Function2 {
    public final PatreonAuthClient state;
    public final String title;
    public final String subtitle;
    public final boolean enabled;
    public final String hint;
    public final String label;
    public final SessionStore icon;
    public final Function1 onFirst;
    public final Function1 onSecond;
    public final Function0 onClick;
    public final boolean visible;
    public final s2.f_2 modifier;
    public final Function1 onChange;
    public final Function1 onDismiss;
    public final Function2 content;
    public final int flags;
    public final int mask;

    /**
     * Parameters are stored one to one. Keep the order here and in the showAuthScreen call
     * aligned: neighbouring parameters share types (the String and Function1 runs), so a swap
     * would still compile but pass values to the wrong parameters.
     */
    public ContentWrapper(PatreonAuthClient patreonAuthClient, String str, String str2, boolean z, String str3, String str4, SessionStore sessionStore, Function1 function1, Function1 function12, Function0 function0, boolean z2, s2.f_2 function3, Function1 function13, Function1 function14, Function2 function2, int i, int i2) {
        this.state = patreonAuthClient;
        this.title = str;
        this.subtitle = str2;
        this.enabled = z;
        this.hint = str3;
        this.label = str4;
        this.icon = sessionStore;
        this.onFirst = function1;
        this.onSecond = function12;
        this.onClick = function0;
        this.visible = z2;
        this.modifier = function3;
        this.onChange = function13;
        this.onDismiss = function14;
        this.content = function2;
        this.flags = i;
        this.mask = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // The lowest bit is forced on before L.d_2.Y is applied, so flags 6 becomes 7 and flags 7
        // stays 7. Mask goes to L.d_2.Y without that change.
        int changedFlags = L.d_2.Y(this.flags | 1);
        int defaultFlags = L.d_2.Y(this.mask);
        AppConstants.showAuthScreen(this.state, this.title, this.subtitle, this.enabled, this.hint, this.label, this.icon, this.onFirst, this.onSecond, this.onClick, this.visible, this.modifier, this.onChange, this.onDismiss, this.content, composer, changedFlags, defaultFlags);
        return Unit.INSTANCE;
    }
}
