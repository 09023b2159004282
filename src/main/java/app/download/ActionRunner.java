/*
 * Packs the state for one of four click actions into a single Function0: the constructor used
 * fixes kind, and invoke branches on it. Kind 0 hands a redeem coroutine to D2.E_2.t, and kind 1
 * validates five account strings and forwards them. Kind 2 delegates to
 * AppConstants.queueDownloads, and kind 3 either hands an unbind coroutine to D2.E_2.t or runs a
 * fallback. The Object fields hold different types per kind, and invoke casts each one back to
 * what that kind's constructor stored.
 */
package app.download;

import android.content.Context;

import com.fenrotix.game.data.GamePostDto;
import com.fenrotix.game.data.MembershipProviderDto;

import androidx.compose.runtime.MutableState;
import app.api.PatreonAuthClient;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/* Click handler; kind selects which of the four actions runs. */
public final class ActionRunner implements Function0 {
    public final int kind;
    /**
     * What each slot holds depends on kind. For example, context is the I2.c_2 scope for kinds 0
     * and 3, a MutableState for kind 1 and an Android Context for kind 2. A field that does not
     * match its kind throws ClassCastException when invoke casts it.
     */
    public final Object context;
    public final MutableState input;
    public final Object loading;
    public final Object other;
    public final Object data;
    public final Object callback;
    public final MutableState result;

    public ActionRunner(I2.c_2 coroutineScope, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, PatreonAuthClient patreonAuthClient, Function1 function1, L.f0_2 mutableIntState) {
        this.kind = 0;
        this.context = coroutineScope;
        this.input = mutableState;
        this.loading = mutableState2;
        this.other = mutableState3;
        this.data = patreonAuthClient;
        this.callback = function1;
        this.result = mutableIntState;
    }

    public ActionRunner(Function1 function1, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, MutableState mutableState6) {
        this.kind = 1;
        this.callback = function1;
        this.input = mutableState;
        this.loading = mutableState2;
        this.other = mutableState3;
        this.context = mutableState4;
        this.data = mutableState5;
        this.result = mutableState6;
    }

    public ActionRunner(MutableState mutableState, MutableState mutableState2, MutableState mutableState3, Context context, GamePostDto gamePostDto, MutableState mutableState4, MutableState mutableState5) {
        this.kind = 2;
        this.input = mutableState;
        this.loading = mutableState2;
        this.other = mutableState3;
        this.context = context;
        this.data = gamePostDto;
        this.callback = mutableState4;
        this.result = mutableState5;
    }

    /**
     * In this constructor, loading holds the membership DTO rather than a state, and other holds
     * the action that runs when that membership is not bound.
     */
    public ActionRunner(MembershipProviderDto membershipProviderDto, I2.c_2 coroutineScope, Function0 function0, PatreonAuthClient patreonAuthClient, Function1 function1, L.f0_2 mutableIntState, MutableState mutableState) {
        this.kind = 3;
        this.loading = membershipProviderDto;
        this.context = coroutineScope;
        this.other = function0;
        this.data = patreonAuthClient;
        this.callback = function1;
        this.result = mutableIntState;
        this.input = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MutableState inputState = this.input;
                // Nothing is handed on unless A2.q_2.r0 returns false for the input text and
                // loading reads false, so a click while loading is true is ignored. A null loading
                // value throws NullPointerException on unboxing.
                if (!A2.q_2.r0((String) inputState.getValue())) {
                    MutableState loadingState = (MutableState) this.loading;
                    if (!((Boolean) loadingState.getValue()).booleanValue()) {
                        D2.E_2.t((I2.c_2) this.context, null, null, new RedeemCdkCoroutine(loadingState, (MutableState) this.other, (PatreonAuthClient) this.data, inputState, (Function1) this.callback, (L.f0_2) this.result, null), 3);
                        break;
                    }
                }
                break;
            case 1:
                // Only the second and third strings pass through A2.q_2.P0 and then toString; the
                // first, fourth and fifth are used exactly as read from their states.
                BooleanParam userName = new BooleanParam((String) this.input.getValue(), A2.q_2.P0((String) ((MutableState) this.loading).getValue()).toString(), A2.q_2.P0((String) ((MutableState) this.other).getValue()).toString(), (String) ((MutableState) this.context).getValue(), (String) ((MutableState) this.data).getValue());
                String accountError = AppConstants.validateAccount(userName);
                // A non-null message from validateAccount is written to result, and the callback
                // is skipped. Only a null message lets the built parameter reach the callback.
                if (accountError != null) {
                    this.result.setValue(accountError);
                    break;
                } else {
                    ((Function1) this.callback).invoke(userName);
                    break;
                }
            case 2:
                AppConstants.queueDownloads(this.input, (MutableState) this.loading, (MutableState) this.other, (Context) this.context, (GamePostDto) this.data, (MutableState) this.callback, this.result);
                break;
            default:
                // This branch serves kind 3 and any unmatched kind. A bound membership sends an
                // unbind coroutine to D2.E_2.t, built from the auth client, callback, result and
                // input. Otherwise other runs, and nothing is sent.
                if (((MembershipProviderDto) this.loading).getBound()) {
                    D2.E_2.t((I2.c_2) this.context, null, null, new UnbindPatreonCoroutine((PatreonAuthClient) this.data, (Function1) this.callback, (L.f0_2) this.result, this.input, null), 3);
                    break;
                } else {
                    ((Function0) this.other).invoke();
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
