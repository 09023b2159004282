/*
 * Draws a full-screen black image viewer over a horizontal pager whose state and coroutine scope
 * belong to the caller. Page content comes from ImagePagerItem, built from the URL list and
 * downloadMap. The top-left back button, the top-right close button and the system back gesture
 * all call onClose. When there is more than one image, arrow buttons launch animated scrolls in
 * the caller's scope, wrapping at either end, and a counter shows the current position.
 */
package app.download

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.ArrowBackIosNew
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.ui.platform.testTag
import app.theme.AccentColor as Accent
import kotlinx.coroutines.launch

@Composable
internal fun ImagePreviewContent(
    imageUrls: List<String>,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    downloadMap: ImagePreviewState,
    modifier: Modifier,
    onClose: () -> Unit
) {
    // Intercepts system back while this content is composed and routes it to onClose.
    BackHandler(onBack = onClose)
    // The caller's modifier is chained after the full-size black background, so the background is
    // applied first.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black).then(modifier),
        contentAlignment = Alignment.TopStart
    ) {
        // The pager is declared first, so the buttons and counter declared after it are drawn on
        // top of the images.
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize(), pageContent = ImagePagerItem(imageUrls, downloadMap) as @Composable PagerScope.(Int) -> Unit)
        // statusBarsPadding keeps the button below the status bar before the extra 16 dp is added.
        IconButton(
            onClick = onClose,
            modifier = Modifier
                .align(Alignment.TopStart)
                .statusBarsPadding()
                .padding(16.dp)
                .background(Color.Black.copy(alpha = 0.55f), MaterialTheme.shapes.medium)
                .testTag("image-preview-back")
        ) {
            Icon(
                Icons.Rounded.ArrowBackIosNew,
                null,
                tint = Accent,
                modifier = Modifier.size(34.dp).border(1.dp, Accent.copy(alpha = 0.55f), CircleShape).padding(7.dp)
            )
        }
        IconButton(
            onClick = onClose,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(16.dp)
                .background(Color.Black.copy(alpha = 0.55f), MaterialTheme.shapes.medium)
                .testTag("image-preview-close")
        ) {
            Icon(Icons.Rounded.Close, null, tint = Accent, modifier = Modifier.size(32.dp))
        }
        // With one image or none, neither arrows nor counter are drawn.
        if (imageUrls.size > 1) {
            // Adding size before the modulo keeps the index non-negative: with 4 images, page 0
            // goes to (0 - 1 + 4) % 4 = 3.
            IconButton(
                onClick = { coroutineScope.launch { pagerState.animateScrollToPage((pagerState.currentPage - 1 + imageUrls.size) % imageUrls.size) } },
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(18.dp)
                    .background(Color.Black.copy(alpha = 0.55f), MaterialTheme.shapes.medium)
                    .testTag("image-preview-prev")
            ) { Icon(Icons.AutoMirrored.Rounded.KeyboardArrowLeft, null, tint = Accent, modifier = Modifier.size(44.dp)) }
            // Forward wraps the other way: with 4 images, page 3 goes to (3 + 1) % 4 = 0.
            IconButton(
                onClick = { coroutineScope.launch { pagerState.animateScrollToPage((pagerState.currentPage + 1) % imageUrls.size) } },
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(18.dp)
                    .background(Color.Black.copy(alpha = 0.55f), MaterialTheme.shapes.medium)
                    .testTag("image-preview-next")
            ) { Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null, tint = Accent, modifier = Modifier.size(44.dp)) }

            // currentPage is zero-based, so index 0 of 4 reads "1 / 4"; navigationBarsPadding
            // keeps the text above the navigation bar.
            Text(
                text = "${pagerState.currentPage + 1} / ${imageUrls.size}",
                color = Color.White,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(16.dp)
            )
        }
    }
}
