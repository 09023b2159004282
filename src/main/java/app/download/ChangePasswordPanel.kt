/*
 * Renders a change-password card as a Compose lambda object whose index picks the body. Any index
 * other than 0 draws a RoundPanel holding a new instance of this class with index 0. Index 0 draws
 * a header, two password fields and a submit button. Both levels pass along the same MutableState
 * objects, so the typed text, the error flag and the submitting flag are shared with
 * SubmitPasswordChange, which the button calls on click.
 */
package app.download

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fenrotix.game.data.UserDto
import app.api.PatreonAuthClient
import app.config.VpnConfig

class ChangePasswordPanel(
        val newPasswordState: MutableState<String>,
        val confirmPasswordState: MutableState<String>,
        val service: VpnConfig,
        val controller: PatreonAuthClient,
        val user: UserDto,
        val onDone: (String) -> Unit,
        val submitting: MutableState<Boolean>,
        val passwordErrorState: MutableState<Boolean>,
        val index: Int
) : Function3<Any?, Any?, Any?, Unit> {
    /**
     * p1 must be the Composer and p2 the changed-bit Int, because both branches cast them without
     * any check and fail on other types.
     */
    override fun invoke(p0: Any?, p1: Any?, p2: Any?) {
        when (index) {
        0 -> {
            val composer = p1 as Composer
            val intValue = p2 as Int
            // The body is skipped only when p2 masked with 17 equals exactly 16 and the composer
            // is skipping. For example, p2 = 16 with skipping true goes to skipToGroupEnd, while
            // p2 = 17, or a composer that is not skipping, draws everything.
            if (intValue and 17 != 16 || !composer.skipping) {
              // Panel header: icon followed by the title
              Row(
                  verticalAlignment = Alignment.CenterVertically,
                  composer = composer,
                  changed = 48,
              ) {
                Icon(
                    painter = painterResource(2130968622, composer),
                    contentDescription = null,
                    composer = composer,
                    changed = 48,
                )
                Spacer(Modifier.width(8.dp), composer)
                Text(
                    text = "修改密码",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                    composer = composer,
                    changed = 196614,
                )
              }
              Spacer(Modifier.height(12.dp), composer)
              // Each edit writes straight into the shared state object, so the field recomposes
              // with the new text and the submit handler reads the latest value when clicked.
              PasswordField(
                  value = newPasswordState.value,
                  label = "新密码（6-64 位）",
                  onValueChange = { newPasswordState.value = it },
                  composer = composer,
                  changed = 48,
              )
              PasswordField(
                  value = confirmPasswordState.value,
                  label = "确认新密码",
                  onValueChange = { confirmPasswordState.value = it },
                  composer = composer,
                  changed = 48,
              )
              Spacer(Modifier.height(12.dp), composer)
              // The click handler is built from the same state objects the fields write to. While
              // submitting is true the button is disabled, so a second click cannot start another
              // submission, and the button content is built from that same submitting state.
              Button(
                  onClick = SubmitPasswordChange(
                      service, newPasswordState, passwordErrorState, confirmPasswordState,
                      submitting, controller, user, onDone),
                  modifier = Modifier.fillMaxWidth().testTag("profile-password-submit"),
                  enabled = !submitting.value,
                  content = rememberComposableLambda(-263983568, true, StateContent(19, submitting), composer),
                  composer = composer,
                  changed = 805306368,
              )
            } else {
              // Inputs are unchanged, so the composer keeps this group's previous output instead
              // of drawing it again.
              composer.skipToGroupEnd()
            }
            Unit
            }
        else -> {
            val composer = p1 as Composer
            val intValue = p2 as Int
            if (intValue and 17 != 16 || !composer.skipping) {
              // The inner index-0 instance is built from this instance's own fields, so the panel
              // body and this wrapper share every state object and callback.
              RoundPanel(
                  content = rememberComposableLambda(
                      -729642432,
                      true,
                      ChangePasswordPanel(
                          newPasswordState = newPasswordState,
                          confirmPasswordState = confirmPasswordState,
                          service = service,
                          controller = controller,
                          user = user,
                          onDone = onDone,
                          submitting = submitting,
                          passwordErrorState = passwordErrorState,
                          index = 0),
                      composer),
                  composer = composer,
                  changed = 6,
            )
            } else {
              composer.skipToGroupEnd()
            }
            Unit
            }
        }
    }
}
