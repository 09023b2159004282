/*
 * Serves three Compose bodies through one untyped (scope, composer, changed) function, and payload
 * and flag mean something different for each kind: the post and a large-layout switch for the
 * card, a MutableState holding the bind mode and a busy switch for the label, and a click handler
 * and a show switch for the exit action. Each branch casts its arguments and skips the group when
 * the change mask reports no change and the composer is skipping. Otherwise it composes its
 * content.
 */
package app.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ExitToApp
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import coil3.compose.AsyncImage
import com.fenrotix.game.data.GamePostDto

/**
 * Composable body shared by several call sites; [kind] selects which one runs:
 * 0 renders a post card, 1 the bind button label, anything else the top bar exit action.
 */
class PostCardLambda(
    @JvmField val kind: Int,
    @JvmField val payload: Any?,
    @JvmField val flag: Boolean,
) : (Any?, Any?, Any?) -> Any? {

    /**
     * Builds the post card kind, where flag picks the 190dp cover over the 132dp one.
     */
    constructor(post: GamePostDto, large: Boolean) : this(0, post, large)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                // Bit 0x10 set with bit 0x01 clear means unchanged input: changed = 0x12 masks to
                // 16 and may skip, while 0x11 masks to 17 and always composes.
                if ((changed and 0x11) != 16 || !composer.skipping) composer.compose {
                    val post = payload as GamePostDto
                    val cover = post.cover
                    val title = post.title
                    val contentScale = ContentScale.Crop
                    val modifier = Modifier
                    // The post title doubles as the image content description, and the crop fills
                    // the fixed height before the image is clipped to the large shape.
                    AsyncImage(
                        cover,
                        title,
                        modifier.fillMaxWidth().height(if (flag) 190.dp else 132.dp).clip(MaterialTheme.shapes.large),
                        contentScale = contentScale,
                    )

                    // Column holding the text part of the card
                    val contentPadding = modifier.padding(12.dp)
                    // Every composer.X() here is closed by a composer.p(true) after that node's
                    // children, so keep them paired.
                    // The same setter order is repeated for the title row and the meta row:
                    // measure policy, locals, key hash, then modifier.
                    // The key hash is written only when composer.O is set or the stored value
                    // differs from the current one.
                    Column(contentPadding) {
                    // Title row with the optional access badge
                    val spacing = 8.dp
                    val titleRowModifier = modifier.fillMaxWidth()
                    // Top alignment keeps the badge level with the first title line when the title
                    // wraps.
                    Row(titleRowModifier, Arrangement.spacedBy(spacing), Alignment.Top) {
                    val requiredLevel = post.access.requiredLevel
                    // The badge appears only for required levels 2, 3 and 4; levels of 1 or below
                    // and 5 or above show none.
                    if (2 <= requiredLevel && requiredLevel < 5) {
                        AppFunctions.accessBadge(
                            20f,
                            14f,
                            modifier.padding(top = 1.dp),
                        )
                    }
                    val postTitle = post.title
                    val titleWeight = FontWeight.Bold
                    // weight(1f) gives the title whatever width the badge leaves, and the text is
                    // cut with an ellipsis after two lines.
                    Text(postTitle, modifier.weight(1f), fontWeight = titleWeight, overflow = TextOverflow.Ellipsis, maxLines = 2)
                    }
                    val gap = 6.dp
                    Spacer(modifier.height(gap))

                    // Category and subtitle row
                    val subtitle = AppFunctions.postSubtitle(post)
                    Row(modifier, Arrangement.spacedBy(spacing), Alignment.CenterVertically) {
                    val categoryLabel = post.category.name
                    val categoryColor = AppColors.categoryText
                    val typography = MaterialTheme.typography
                    Text(categoryLabel, color = categoryColor, style = typography.labelMedium)
                    if (!subtitle.isBlank()) {
                        Text(subtitle, color = AppColors.subtitleText, style = typography.labelSmall)
                    }
                    }
                    Spacer(modifier.height(gap))

                    // Chips: pin label first, then non-blank tag names, without the category itself
                    var tagCategory: String? = post.category.name
                    // The !! assumes the category name is never null; a blank name becomes null,
                    // which hides the category chip and turns the filter below into a no-op.
                    if (tagCategory!!.isBlank()) {
                        tagCategory = null
                    }
                    val chips = buildList {
                        // Ordinals 1 to 4 each map to their own pin label and 0 maps to none; any
                        // further ordinal throws NoWhenBranchMatchedException.
                        val pinLabel = when (AppFunctions.pinType(post).ordinal) {
                            0 -> null
                            1 -> "\u9996\u9875\u7f6e\u9876"
                            2 -> "\u5206\u7c7b\u7f6e\u9876"
                            3 -> "\u5168\u5c40\u7f6e\u9876"
                            4 -> "\u7f6e\u9876"
                            else -> throw NoWhenBranchMatchedException()
                        }
                        if (pinLabel != null) {
                            add(pinLabel)
                        }
                        val tagNames = post.tags.map { it.name }
                        for (tagName in tagNames.filter { !it.isBlank() }) {
                            add(tagName)
                        }
                    }
                    val otherChips = chips.filter { it != tagCategory }
                    // Example: category RPG, a pin label P and tags RPG, A, A, B, C, D give P,
                    // RPG, A, A, B, C, D; dropping RPG and the duplicates leaves P, A, B, C, D,
                    // and take(4) keeps P, A, B, C.
                    val visibleChips: Collection<String> = otherChips.distinct().take(4)
                    // No row is composed when there is neither a category nor any other chip.
                    if (tagCategory != null || !visibleChips.isEmpty()) {
                        val chipSpacing = Arrangement.spacedBy(gap)
                        LazyRow(horizontalArrangement = chipSpacing) {
                            // The category chip always leads, so at most five chips show, and
                            // every chip has an empty click handler.
                            if (tagCategory != null) item { AssistChip({}, { Text(tagCategory) }) }
                            items(visibleChips.toList()) { AssistChip({}, { Text(it) }) }
                        }
                    }
                    }
                } else {
                    // The mask reported no change and the composer is skipping, so the whole card
                    // group is reused.
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else if (flag) composer.compose {
                    CircularProgressIndicator(
                        Modifier.size(18.dp),
                        MaterialTheme.colorScheme.onPrimary,
                        2.dp,
                    )
                } else composer.compose {
                    // Only the exact value register picks the first label; null or any other
                    // string picks the second, and a non-String value throws ClassCastException.
                    val label = if ((payload as MutableState<*>).value as String? == "register") {
                        "\u6ce8\u518c\u5e76\u5b8c\u6210\u7ed1\u5b9a"
                    } else {
                        "\u9a8c\u8bc1\u5e76\u7ed1\u5b9a"
                    }
                    Text(label)
                }
            }
            else -> {
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else if (flag) composer.compose {
                    val exitModifier = Modifier.testTag("patreon-exit")
                    val exitIcon = Icons.AutoMirrored.Rounded.ExitToApp
                    // payload must be a () -> Unit and serves as the click handler; the icon has
                    // no content description.
                    IconButton(payload as () -> Unit, exitModifier) { Icon(exitIcon, null) }
                }
            }
        }
        return Unit
    }
}
