/*
 * Draws the auth screen as one lazy-list item: a header, then a padded card whose contents depend
 * on mode. Login and register get mode tabs above their form. Recover, register and patreon each
 * get their own form, and any other string gets the login form. Every user action goes straight to
 * a caller-supplied lambda, so the class keeps no state beyond the two remembered callbacks and
 * only reflects the values it was built with.
 */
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
 * Renders the auth card for [mode]. Any other mode, including "login", falls back to
 * the login form.
 */
class LoginItemContent(
    val mode: String,
    val busy: Boolean,
    val onMode: (String) -> Unit,
    val client: PatreonAuthClient,
    val onRegister: (NewAccountRequest) -> Unit,
    val onMessage: (String) -> Unit,
    val patreonToken: String,
    val localExists: Boolean,
    val localAccount: String,
    val onRegisterBind: (NewAccountRequest) -> Unit,
    val onBind: (String, String) -> Unit,
    val onLogin: (String, String, Boolean) -> Unit,
    val onPatreon: () -> Unit,
    val session: SessionStore,
    val message: String
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope
    ) {
        // The header is drawn outside the card, so it sits above the background for every mode.
        LinkUtils.AuthHeader()
        Column(
            modifier = Modifier
                .fillMaxWidth(1f)
                .background(CardBackground, RectangleShape)
                .padding(horizontal = 20.dp, vertical = 26.dp)
        ) {
            // 仅登录与注册页显示模式切换
            if (mode in setOf("login", "register")) {
                LinkUtils.AuthModeTabs(mode, busy, onMode)
                Spacer(Modifier.height(26.dp))
            }
            // An unknown mode such as "foo" falls to the else branch without tabs, because the tab
            // check above matches only login and register.
            when (mode) {
                "recover" -> LinkUtils.RecoverForm(client, onMode, onMessage)
                "register" -> LinkUtils.RegisterForm(client, onRegister, onMode, busy)
                "patreon" -> LinkUtils.PatreonForm(patreonToken, localExists, localAccount, onRegisterBind, onBind, onMode, busy)
                else -> {
                    // Keyed on onMode, these actions survive recomposition and are rebuilt only when
                    // onMode changes, so LoginForm receives stable callbacks.
                    val onRegisterClick = remember(onMode) { AuthActionCallback(3, onMode) }
                    val onRecoverClick = remember(onMode) { AuthActionCallback(4, onMode) }
                    LinkUtils.LoginForm(onLogin, onRegisterClick, onRecoverClick, onPatreon, busy, session, message)
                }
            }
            // The login form is handed message itself, so this separate status line is for the
            // other modes. An unrecognised mode also passes this check, so its message goes to
            // both LoginForm and StatusMessage.
            if (mode != "login" && !message.isBlank()) {
                Spacer(Modifier.height(18.dp))
                LinkUtils.StatusMessage(message)
            }
        }
    }
}
