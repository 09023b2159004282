/*
 * Shows one page of an image pager: the image at the given index, fitted into a rounded 16:9 box.
 * When tapped, it hands the whole list and that index to onImageClick.
 */
package app.download

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.foundation.layout.aspectRatio
import app.image.RemoteImage

@Composable
internal fun PagerScope.LocalImageScreenPage(
    name: String,
    page: Int,
    pages: List<String>,
    onImageClick: (List<String>, Int) -> Unit
) {
    // page must be a valid index into pages, or this throws.
    val image = pages[page]
    // Labels are 1-based: page 0 gives a description ending in 1, which matches the test tag
    // inline-image-1-open.
    val description = ChineseText.transliterate("$name 图片预览 ${page + 1}")
    RemoteImage(
        url = image,
        contentDescription = description,
        modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)
            .background(Color.Black.copy(alpha = 0.04f), MaterialTheme.shapes.large)
            .clip(MaterialTheme.shapes.large)
            .testTag("inline-image-${page + 1}-open")
            .clickable {
                onImageClick(pages, page)
            },
        contentScale = ContentScale.Fit,
        loadMaxDimension = 720
    )
}
