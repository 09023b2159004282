/*
 * A no-argument callback that starts a URI download by handing the captured coroutine scope, the
 * five MutableState holders, the context and the InstalledGame to AppConstants.launchUriDownload.
 * It also passes the source and target slot, which it reads from the SaveImportDialogState. The
 * state holders are the caller's own objects, passed by reference rather than rebuilt here.
 */
package app.download;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

public final class ActionDispatcher implements Function0 {
    public final Context context;
    public final MutableState flagState;
    public final MutableState extraState;
    public final MutableState labelState;
    public final InstalledGame navItem;
    public final MutableState valueState;
    public final CoroutineScope action;
    public final SaveImportDialogState owner;
    /**
     * Picks the branch in invoke, but both branches make the identical call, so every value of
     * kind produces the same download request.
     */
    public final int kind;

    public ActionDispatcher(SaveImportDialogState owner, CoroutineScope action, MutableState labelState, MutableState valueState, Context context, InstalledGame navItem, MutableState flagState, MutableState extraState, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.action = action;
        this.labelState = labelState;
        this.valueState = valueState;
        this.context = context;
        this.navItem = navItem;
        this.flagState = flagState;
        this.extraState = extraState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                SaveImportDialogState owner = this.owner;
                CoroutineScope action = this.action;
                MutableState valueState = this.valueState;
                InstalledGame navItem = this.navItem;
                MutableState flagState = this.flagState;
                MutableState extraState = this.extraState;
                // getSource and getTargetSlot are read when invoke runs, not when the dispatcher
                // is built. Changes made to the dialog state between construction and the click
                // are therefore picked up.
                AppConstants.launchUriDownload(action, this.labelState, valueState, this.context, navItem, flagState, extraState, owner.getSource(), owner.getTargetSlot());
                // Function0 must return a value, so the Kotlin Unit singleton stands in for "no
                // result".
                return Unit.INSTANCE;
            }
            default: {
                SaveImportDialogState owner = this.owner;
                CoroutineScope action = this.action;
                MutableState valueState = this.valueState;
                InstalledGame navItem = this.navItem;
                MutableState flagState = this.flagState;
                MutableState extraState = this.extraState;
                AppConstants.launchUriDownload(action, this.labelState, valueState, this.context, navItem, flagState, extraState, owner.getSource(), owner.getTargetSlot());
                return Unit.INSTANCE;
            }
        }
    }
}
