/*
 * Click handler whose job is chosen by kind. For kind 0 it opens the link of a DownloadDto in a
 * Custom Tab. For any other kind it returns SaveManager.hasSaveManagerProvider for a string
 * argument, and false if that throws.
 */
package app.download

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import app.api.SaveManager
import com.fenrotix.game.data.DownloadDto

class DownloadClickAction(private val context: Context, private val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val context = context

        return when (kind) {

            0 -> {
                val download = p1 as DownloadDto
                val raw = download.url.trimString()

                // A blank link shows a short toast and opens nothing.
                if (raw.isBlank()) {
                    Toast.makeText(
                        context,
                        "下载链接为空".transliterate(),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // Tries each parser in order and takes the first non-blank URL: the Mogu
                    // direct URL, the Google Drive source, the PixelDrain source and then its
                    // direct URL, the Gofile direct URL, and then the generic resolver. If all of
                    // these are null or blank, the raw link is opened as it is.
                    val launchUrl: String =
                        AppConstants.parseMoguDriveLink(raw)
                            ?.directUrl
                            ?.takeIf(String::isNotBlank)
                            ?: AppConstants.parseGoogleDriveUri(raw)
                                ?.sourceUrl
                                ?.takeIf(String::isNotBlank)
                            ?: AppConstants.parsePixelDrainLink(raw)
                                ?.sourceUrl
                                ?.takeIf(String::isNotBlank)
                            ?: AppConstants.parsePixelDrainLink(raw)
                                ?.directUrl
                                ?.takeIf(String::isNotBlank)
                            ?: AppConstants.parseGofileUri(raw)
                                ?.directUrl
                                ?.takeIf(String::isNotBlank)
                            ?: AppConstants.resolveDownloadUrl(raw)
                                .takeIf(String::isNotBlank)
                            ?: raw

                    // Any exception thrown by the launch becomes a toast instead of reaching the
                    // caller.
                    runCatching {
                        CustomTabsIntent.Builder().build()
                            .launchUrl(
                                context,
                                Uri.parse(launchUrl)
                            )
                        Unit
                    }.onFailure {
                        Toast.makeText(
                            context,
                            "无法打开浏览器".transliterate(),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Kind 0 always returns Unit, while the other kind returns a Boolean.
                Unit
            }

            else -> runCatching {
                SaveManager.hasSaveManagerProvider(
                    context,
                    p1 as String
                )
            }.getOrDefault(false)
        }
    }
}
