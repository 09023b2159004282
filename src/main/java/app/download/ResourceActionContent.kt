/*
 * Composable content chosen by kind, with target cast to match. Kind 0 treats target as an
 * ApkInstallActivity and shows the install button's label. Every other kind treats target as a
 * GameResourceInfoDto and emits one GameResourceIcon per platform. A target of the wrong type for
 * its kind throws ClassCastException.
 */
package app.download

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import com.fenrotix.game.ApkInstallActivity
import com.fenrotix.game.data.GameResourceInfoDto
import java.util.Locale

/**
 * Kind 0: label of the install button; other kinds: the platform icons of a resource.
 */
private class ResourceActionContent(
    private val kind: Int,
    private val target: Any,
) : Function3<Any?, Composer, Int, Unit> {
    override fun invoke(scope: Any?, composer: Composer, changed: Int) {
        when (kind) {
            0 -> {
                val activity = target as ApkInstallActivity
                // Two flags give four labels: whether sourceState is, by identity, the
                // InstallSourceState.None object, and whether permissionOnly is set.
                val label = if (activity.uiState.sourceState === InstallSourceState.None) {
                    if (activity.permissionOnly) "已授权，返回 App" else "继续安装"
                } else {
                    if (activity.permissionOnly) "允许此 App 安装应用" else "授权并继续安装"
                }
                val text = transliterate(label)

                Text(text = text)
            }

            else -> {
                for (platform in g2.n_2.q0((target as GameResourceInfoDto).platforms)) {
                    // Each platform entry must be a String. Lowercasing with Locale.ROOT keeps the
                    // matching independent of the device language, so "MacOS" becomes "macos",
                    // which maps to "apple.svg". Unknown names fall back to "other.svg".
                    val lowerCase = (platform as String).lowercase(Locale.ROOT)
                    val loweredPlatform = when (lowerCase) {
                        "android" -> "android"
                        "harmony" -> "harmony"
                        "windows" -> "windows"
                        "mac", "macos" -> "apple"
                        "linux" -> "linux"
                        "other" -> "other"
                        else -> "other"
                    }.plus(".svg")
                    // The display name is looked up by the lowercased key and falls back to the
                    // platform string exactly as given.
                    GameResourceIcon(loweredPlatform, platformLabels[lowerCase] ?: platform)
                }
            }
        }
    }
}
