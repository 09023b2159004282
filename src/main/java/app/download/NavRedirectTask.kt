/*
 * Moves the selected tab back to "home" in two cases: the VPN tab is open while VPN is disabled,
 * or a signed-in user without premium access is on the download or VPN tab.
 */
package app.download

import androidx.compose.runtime.MutableState
import com.fenrotix.game.data.UserDto

class NavRedirectTask(
    private val tab: MutableState<String>,
    private val vpnEnabled: MutableState<Boolean>,
    private val user: MutableState<UserDto?>,
) {
    operator fun invoke() {
        if (tab.value == "vpn" && !vpnEnabled.value) {
            tab.value = "home"
        } else if (user.value != null && user.value?.hasPremiumAccess() != true && tab.value in listOf("download", "vpn")) {
            tab.value = "home"
        }
    }
}
