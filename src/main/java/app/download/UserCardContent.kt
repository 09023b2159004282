/*
 * Draws a user card as a composable lambda whose kind picks one of four layouts. Kind 0 is a row
 * with the avatar and a one-line title. Kind 2 is a detail view with a status dot, the level and
 * an optional expiry line. Kinds 1 and 3 (and any other value) wrap kind 0 or kind 2 in a
 * RoundPanel by building a new instance and invoking it with the current composer. All layouts
 * read the same user, level and VIP flag.
 */
package app.download

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.image.RemoteImage
import app.theme.AppColors
import app.theme.MutedTextColor
import com.fenrotix.game.data.UserDto

class UserCardContent(
    val user: UserDto,
    val level: String,
    val isVip: Boolean,
    val kind: Int,
) : Function3<Any?, Any?, Any?, Any> {

    /**
     * Takes isVip before level; it maps onto the primary constructor, so both orders build the
     * same card.
     */
    constructor(user: UserDto, isVip: Boolean, level: String, kind: Int) : this(user, level, isVip, kind)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
        val u = user
        val lv = level
        val vip = isVip
        // The second argument is the Composer and the third holds the change flags as a Number.
        val com = p2 as Composer
        val ch = (p3 as Number).toInt()
        // When the flags masked with 0x11 equal 16 and the composer is skipping, the whole group
        // is skipped; for example, ch = 16 skips, while ch = 0 always draws.
        if ((ch and 0x11) == 16 && com.skipping) {
            com.skipToGroupEnd()
            return Unit
        }
        when (kind) {
            0 -> com.compose {
                p1 as ColumnScope
                // Row：头像 + 名称，垂直居中
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The image label uses staticName, falling back to name when staticName is
                    // blank.
                    RemoteImage(u.avatar, if (u.staticName.isBlank()) u.name else u.staticName,
                        Modifier.size(72.dp).clip(MaterialTheme.shapes.large), ContentScale.Crop)
                    Spacer(Modifier.width(12.dp))
                    // Column：占满剩余宽度
                    Column(Modifier.weight(1f)) {
                        // The level replaces the user name as the title, so a blank level such as
                        // "" shows u.name instead.
                        val title = if (lv.isBlank()) u.name else lv
                        // VIP users get the app's VIP colour; all others use the theme's onSurface
                        // colour.
                        val color = if (vip) AppColors.vip else MaterialTheme.colorScheme.onSurface
                        // 单行，超出部分省略
                        Text(title, color = color, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis,
                            maxLines = 1, style = MaterialTheme.typography.titleLarge)
                    }
                }
            }
            // Wraps the kind 0 row in the list item's rounded panel.
            1 -> com.compose {
                p1 as LazyItemScope
                RoundPanel { UserCardContent(u, lv, vip, 0).invoke(this, currentComposer, 0) }
            }
            2 -> com.compose { // 详情: 显示会员等级 + 有效期
                p1 as ColumnScope
                val spacing = 12.dp
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // 状态圆点
                    Box(Modifier.size(spacing).clip(RoundedCornerShape(50))
                        .background(Color(if (vip) 0xFF2E9B64 else 0xFFA8ACB2), RectangleShape))
                    Spacer(Modifier.width(spacing))
                    Column(Modifier.weight(1f)) {
                        Text("会员等级：" + lv, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    }
                }
                // The timestamp is treated as seconds, because it is multiplied by 1000 before it
                // becomes a Date.
                val ts = getLatestExpiry(u)
                // A timestamp of zero or less gives "", which ifBlank turns into null, so the
                // expiry line and its spacer are left out.
                val expiry = (if (ts <= 0) "" else {
                    // The formatter is rebuilt on each composition and uses the app's time zone,
                    // so the text does not depend on the device's zone.
                    val d = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA)
                    d.timeZone = AppConstants.timeZone
                    "有效期至 " + d.format(java.util.Date(ts * 1000L))
                }).ifBlank { null }
                if (expiry != null) {
                    Spacer(Modifier.height(spacing))
                    // A horizontal lazy row holding a single text item.
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        item { Text(expiry, color = MutedTextColor, style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }
            // Kind 3 and any other unknown value fall through to the detail panel.
            else -> com.compose {
                p1 as LazyItemScope
                // Invokes kind 2 through the secondary constructor, so the panel shows the detail
                // view.
                RoundPanel { UserCardContent(u, vip, lv, 2).invoke(this, currentComposer, 0) }
            }
        }
        return Unit
    }
}
