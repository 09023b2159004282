package app.download

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import com.fenrotix.game.data.DownloadDto

/** The entry's own label, or its place in the list when the server gave none. */
fun resolveHostLabel(dto: DownloadDto, index: Int): String = dto.label.ifBlank { "下载方式 ${index + 1}" }

/**
 * Whether the app itself can download the entry's link: one of its own download links, or a share
 * that [DownloadUrlResolver] reads (MediaFire, PixelDrain, Google Drive, MoguDrive).
 */
fun isRecognizedUrl(dto: DownloadDto): Boolean {
    val url = AppConstants.trimString(dto.url)
    val host = runCatching { android.net.Uri.parse(url).host }.getOrNull().orEmpty().lowercase()
    return AppConstants.isMoguDriveLink(url) || AppConstants.isGoogleDriveLink(url) || AppConstants.isPixelDrainLink(url) ||
        AppConstants.hasKnownProvider(url) || url.isMediafireUrl() || LinkUtils.isMediafireLink(url) ||
        host.contains("pixeldrain") || host.endsWith("drive.google.com") || AppConstants.isGofileUrl(url) ||
        // a share code on a site none of the other drives uses: MoguDrive
        (AppConstants.parseShareLink(url) != null && knownDrive(host) == null)
}

/** The name [CloudDriveRegistry] gives the drive that [host] belongs to; null for a host it does not know. */
private fun knownDrive(host: String): String? {
    @Suppress("UNCHECKED_CAST")
    val drives = CloudDriveRegistry.drives as List<Pair<String, List<String>>>
    return drives.firstOrNull { (_, hosts) -> hosts.any { host == it || host.endsWith(".$it") } }?.first
}

/** A note in a tinted box. */
@Composable
fun MessageBlock(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier.background(AppColors.Muted.copy(alpha = 0.1f), RoundedCornerShape(8.dp)).padding(10.dp),
        style = MaterialTheme.typography.bodySmall,
    )
}
