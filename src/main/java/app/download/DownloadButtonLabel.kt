/*
 * Draws the download button's content: an icon, a 6.dp gap and a label chosen from the two flags.
 */
package app.download

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

class DownloadButtonLabel(
    val downloadable: Boolean,
    val memberAccess: Boolean,
) : Function3<Any?, Any?, Any?, Any?> {
    override operator fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        val composer = o1 as Composer
        val intValue = (o2 as Number).toInt()
        // With skipping true, intValue 16 skips to the group end, while 0 or 17 always draws.
        if ((intValue and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else composer.compose {
            Icon(painterResource(2130968608), null)
            Spacer(Modifier.width(6.dp))
            // downloadable is checked first. (false, any) gives the first text, (true, false) the
            // second, and (true, true) the third.
            Text(if (!downloadable) "\u6682\u65e0\u4e0b\u8f7d" else if (!memberAccess) "\u4f1a\u5458\u4e13\u5c5e" else "\u4e0b\u8f7d")
        }
        return Unit
    }
}
