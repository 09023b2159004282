package app.image

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade

/**
 * Image loaded from [url] with Coil; [loadMaxDimension] caps the decoded size (pixels) of large
 * pictures such as the full-screen preview.
 */
@Composable
fun RemoteImage(
    url: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    loadMaxDimension: Int? = null,
) {
    val request = ImageRequest.Builder(LocalContext.current).data(url).crossfade(true)
    if (loadMaxDimension != null) request.size(loadMaxDimension)
    AsyncImage(request.build(), contentDescription, modifier, contentScale = contentScale)
}
