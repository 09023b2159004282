/*
 * Draws the profile editing panel through calls on p2. Any mode other than 0 only wraps a mode-0
 * copy of itself, with the same states and callbacks, in T.f_2.b and shows it through
 * AppConstants.showLoadingIndicator. Mode 0 draws the title, the nickname, email and bio fields,
 * the email verification form and the save button. Each field's setter and the save action are
 * stored through p2.d0 and reused from p2.J() until a state they depend on reports a change.
 */
package app.download

import app.api.PatreonAuthClient
import com.fenrotix.game.data.UserDto

class ProfilePanelContent(
    private val state0: L.b0_2,
    private val state1: L.b0_2,
    private val form: PatreonAuthClient,
    private val user: UserDto,
    private val onSubmit: (String) -> Unit,
    private val state2: L.b0_2,
    private val onAction: I2.c_2,
    private val isBusy: L.b0_2,
    private val state3: L.b0_2,
    private val state4: L.b0_2,
    private val mode: Int
) : (Any, L.p_2, Int) -> Unit {
    override fun invoke(p1: Any, p2: L.p_2, p3: Int) {
        when (mode) {
            0 -> {
                p1 as u.v_2
                // When bit 0x10 is set and bit 0x01 is clear, as with p3 = 16, p2.A() decides
                // whether to skip drawing; p3 = 17 or p3 = 0 always draws.
                if ((p3 and 0x11) == 16 && p2.A()) {
                    p2.O()
                } else {
                    val titleStyle = (p2.k(I.P1_2.a) as I.O1_2).g
                    AppConstants.HtmlText(
                        "账号资料", null, 0L, 0L, null, J0.k_2.i, null, 0L, null, null, 0L, 0,
                        false, 0, 0, null, titleStyle, p2, 196614, 0, 65502
                    )
                    val modifier = X.n_2.a
                    u.c_2.b(p2, androidx.compose.foundation.layout.c_2.e(modifier, 12f))
                    val value = state0.value as String
                    p2.T(-1194977960)
                    val nicknameChanged = p2.f(state0)
                    var value2 = p2.J()
                    val empty = L.l_2.a
                    // A new StateSetter is built when the returned value is the L.l_2.a marker or
                    // p2.f reports a change on state0; otherwise the earlier setter is reused.
                    if (nicknameChanged || value2 === empty) {
                        value2 = StateSetter(10, state0)
                        p2.d0(value2)
                    }
                    p2.p(false)
                    AppConstants.DrawField(value, "昵称", value2 as (String) -> Unit, p2, 48)
                    val value3 = state1.value as String
                    p2.T(-1194976353)
                    val emailChanged = p2.f(state1)
                    var value4 = p2.J()
                    if (emailChanged || value4 === empty) {
                        value4 = StateSetter(11, state1)
                        p2.d0(value4)
                    }
                    p2.p(false)
                    AppConstants.DrawField(value3, "邮箱", value4 as (String) -> Unit, p2, 48)
                    // The verification form reads the email again from state1 and is disabled
                    // while either isBusy or state3 is true.
                    val value6 = state1.value as String
                    val enabled = !(isBusy.value as Boolean) && !(state3.value as Boolean)
                    p2.T(-1194968906)
                    var value7 = p2.J()
                    // No change check guards this setter, so after it is first created the same
                    // StateSetter for state4 is reused on every pass.
                    if (value7 === empty) {
                        value7 = StateSetter(12, state4)
                        p2.d0(value7)
                    }
                    p2.p(false)
                    AppConstants.EmailVerifyForm(
                        form, user, value6, enabled, onSubmit, value7 as (String) -> Unit, p2, 196608
                    )
                    val value8 = state2.value as String
                    p2.T(-1194966792)
                    val bioChanged = p2.f(state2)
                    var value9 = p2.J()
                    if (bioChanged || value9 === empty) {
                        value9 = StateSetter(13, state2)
                        p2.d0(value9)
                    }
                    p2.p(false)
                    AppConstants.DrawField(value8, "简介", value9 as (String) -> Unit, p2, 48)
                    // Unlike the verification form, the save button ignores state3 and is disabled
                    // only while isBusy is true.
                    val enabled2 = !(isBusy.value as Boolean)
                    val taggedModifier = AppConstants.withTestTag(
                        androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                        "profile-save"
                    )
                    p2.T(-1194964490)
                    // The save action is rebuilt when any of the three text states, onAction, form
                    // or onSubmit changes, or when no stored value exists yet.
                    val changed = p2.f(state0) or p2.f(state1) or p2.h(onAction) or p2.h(form) or
                            p2.f(state2) or p2.f(onSubmit)
                    var onSave = p2.J()
                    if (changed || onSave === empty) {
                        onSave = ProfileSaveAction(onAction, state0, state4, state1, isBusy, form, state2, onSubmit)
                        p2.d0(onSave)
                    }
                    p2.p(false)
                    I.n1_2.a(
                        onSave as () -> Unit, taggedModifier, enabled2, null, null, null, null, null, null,
                        T.f_2.b(1432039791, ButtonLabelContent(18, isBusy), p2), p2, 805306368, 504
                    )
                }
            }

            else -> {
                p1 as v.c_2
                if ((p3 and 0x11) == 16 && p2.A()) {
                    p2.O()
                } else {
                    // The wrapper reuses every constructor argument except mode, which it sets to
                    // 0 so the inner content draws the form instead of wrapping again.
                    AppConstants.showLoadingIndicator(
                        T.f_2.b(
                            966380927,
                            ProfilePanelContent(
                                state0, state1, form, user, onSubmit, state2, onAction, isBusy, state3, state4, 0
                            ),
                            p2
                        ),
                        p2,
                        6
                    )
                }
            }
        }
    }
}
