/*
 * Recomposition callback for one of two field composables. Mode 0 replays
 * LinkUtils.ShowFieldEditor, and any other mode replays LinkUtils.DrawField, each with the saved
 * name, tag and action plus the composer from invoke. The changed argument is unboxed, which
 * throws on null, and is otherwise ignored.
 */
package app.download;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TagContentLambda implements Function2 {
    public final int mode;
    public final String name;
    public final String tag;
    public final Function1 action;
    public final int flags;

    public TagContentLambda(String name, String tag, Function1 action, int flags, int mode) {
        this.mode = mode;
        this.name = name;
        this.tag = tag;
        this.action = action;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        int mode = this.mode;
        Composer composer = (Composer) composerObj;
        ((Integer) changedObj).intValue();
        switch (mode) {
            case 0:
                // Setting bit 0 before updateChangedFlags forces the restarted call to recompose;
                // with saved flags 4, the value passed in is 5.
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                LinkUtils.ShowFieldEditor(this.name, this.tag, this.action, composer, updatedFlags);
                return Unit.INSTANCE;
            default:
                int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                // Any mode other than 0 lands here and gets the same flag handling as mode 0.
                LinkUtils.DrawField(this.name, this.tag, this.action, composer, updatedFlags2);
                return Unit.INSTANCE;
        }
    }
}
