package app.download

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import app.api.PatreonAuthClient
import app.api.SessionStore
import app.theme.CardBackground

/**
 * Renders the auth card for the mode named by v. Any other mode, including "login", falls back to
 * the login form.
 */
class LoginItemContent(
    val v: String,
    val busy: Boolean,
    val fn: (String) -> Unit,
    val fn2: PatreonAuthClient,
    val fn3: (NewAccountRequest) -> Unit,
    val fn4: (String) -> Unit,
    val fn5: String,
    val x: Boolean,
    val fn6: String,
    val fn8: (NewAccountRequest) -> Unit,
    val fn9: (String, String) -> Unit,
    val fn10: (String, String, Boolean) -> Unit,
    val fn11: () -> Unit,
    val set: SessionStore,
    val message: String
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope
    ) {
        // The header sits outside the card Column, so the card background and padding do not apply
        // to it.
        LinkUtils.AuthHeader()
        Column(
            modifier = Modifier
                .fillMaxWidth(1f)
                .background(CardBackground, RectangleShape)
                .padding(horizontal = 20.dp, vertical = 26.dp)
        ) {
            // 仅登录与注册页显示模式切换
            if (v in setOf("login", "register")) {
                LinkUtils.AuthModeTabs(v, busy, fn)
                Spacer(Modifier.height(26.dp))
            }
            when (v) {
                "recover" -> LinkUtils.RecoverForm(fn2, fn, fn4)
                "register" -> LinkUtils.RegisterForm(fn2, fn3, fn, busy)
                "patreon" -> LinkUtils.PatreonForm(fn5, x, fn6, fn8, fn9, fn, busy)
                else -> {
                    // Keyed on fn, these actions survive recomposition and are rebuilt only when
                    // fn changes, so LoginForm receives stable callbacks.
                    val onRegisterClick = remember(fn) { AuthActionCallback(3, fn) }
                    val onRecoverClick = remember(fn) { AuthActionCallback(4, fn) }
                    LinkUtils.LoginForm(fn10, onRegisterClick, onRecoverClick, fn11, busy, set, message)
                }
            }
            // On the login page the message is passed to LoginForm instead, so it is not shown
            // twice. Blank messages are never shown.
            if (v != "login" && !message.isBlank()) {
                Spacer(Modifier.height(18.dp))
                LinkUtils.StatusMessage(message)
            }
        }
    }
}
