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
import com.fenrotix.game.data.GamePostDto
import com.fenrotix.game.data.TagDto

/** One block of a post's body on the detail page: HTML, or a row of images. */
sealed interface DetailBlock

/** The post's body as the detail page shows it: its HTML, then its images as a pager. */
fun detailBlocks(post: GamePostDto): List<DetailBlock> =
    listOfNotNull(
        DetailHtmlBlock(post.contentHtml.ifBlank { post.intro }),
        post.images.takeIf { it.isNotEmpty() }?.let { DetailImagePreviewBlock(it) },
    )

/** A post's tag as a small rounded label. */
@Composable
fun TagChip(tag: TagDto) {
    Text(
        ChineseText.transliterate(tag.name),
        Modifier.background(AppColors.logoBackground, RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 4.dp),
        color = AppColors.categoryText,
        style = MaterialTheme.typography.labelMedium,
    )
}

/** Names of the platform keys that [app.api.parseGameResource] gives. */
val platformLabels = mapOf(
    "android" to "安卓",
    "harmony" to "鸿蒙",
    "windows" to "Windows",
    "mac" to "macOS",
    "macos" to "macOS",
    "linux" to "Linux",
    "other" to "其他",
)

/** The resource-info card of a post: version, date, size, platforms, engine and 汉化 source. */
@Composable
fun ResourceDetailsCard(post: GamePostDto) {
    val info = post.resourceInfo ?: return
    RoundPanel {
        Text("资源信息", color = AppColors.Accent, style = MaterialTheme.typography.titleMedium)
        LabeledValue("版本号", info.version.ifBlank { "--" })
        LabeledValue("更新时间", info.updatedAt.ifBlank { "--" })
        LabeledValue("体积大小", info.size.ifBlank { "--" })
        LabeledValue("适配平台", info.platforms.joinToString(" / ") { platformLabels[it] ?: it }.ifBlank { "--" })
        LabeledValue("引擎", info.engine.ifBlank { "--" })
        LabeledValue("中文来源", info.chineseSource.ifBlank { "--" })
    }
}
