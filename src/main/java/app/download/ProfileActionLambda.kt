/*
 * Runs one of three profile actions chosen by variant: open a link through AppConstants, start
 * ApkInstallActivity, or open a fixed page in a Custom Tab.
 */
package app.download

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

import com.fenrotix.game.ApkInstallActivity

class ProfileActionLambda(
    val context: Context,
    val variant: Int,
) : () -> Any? {
    override operator fun invoke(): Any? {
        val o = context
        when (variant) {
            0 -> {
                AppConstants.openLink(
                    o,
                    "https://game.app.example/?id=348",
                )
            }

            // The extras set permission_only to true and finish_when_allowed to false. No
            // FLAG_ACTIVITY_NEW_TASK is added, so context needs to be an Activity context.
            1 -> {
                val intent = Intent(
                    o,
                    ApkInstallActivity::class.java,
                )
                        .putExtra(
                            "permission_only",
                            true,
                        )
                        .putExtra(
                            "finish_when_allowed",
                            false,
                        )
                o.startActivity(intent)
            }

            else -> {
                // Any variant other than 0 and 1 lands here.
                val browserTab = CustomTabsIntent.Builder().build()
                val uri = Uri.parse("https://afdian.com/a/example")
                browserTab.launchUrl(o, uri)
            }
        }
        return Unit
    }
}
