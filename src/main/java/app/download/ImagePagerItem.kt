/*
 * Draws one page of an image pager. The pager passes the page index, which selects the URL from
 * urls. That image is drawn to fill the page inside 12dp of padding and is scaled with Fit, so it
 * is never cropped.
 */
package app.download

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.image.RemoteImage
import app.download.ChineseText.transliterate

/**
 * Page of the image pager: shows the image at the page index.
 */
internal class ImagePagerItem(
    private val urls: List<String>,
    private val imageInfo: ImagePreviewState,
) : Function4<PagerScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: PagerScope, index: Int, composer: Composer, changed: Int) = composer.compose {
        // The index must lie within urls; an index past its end throws IndexOutOfBoundsException.
        val url = urls[index]
        // Content description: title followed by the 1-based page number
        val accessibilityText = transliterate("${imageInfo.title} 图片 ${index + 1}")
        RemoteImage(
            url = url,
            contentDescription = accessibilityText,
            modifier = Modifier.fillMaxSize().padding(12.dp),
            contentScale = ContentScale.Fit,
        )
    }
}
