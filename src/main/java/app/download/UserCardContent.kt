package app.download

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.LocalShapes
import androidx.compose.material3.LocalTypography
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.image.ImageComposables
import app.theme.AppColors
import com.fenrotix.game.data.UserDto

/**
 * One lambda object whose kind picks the body invoke runs: 0 is the name row, 1 a footer around
 * kind 0, 2 the status and expiry detail, and any other value a footer around kind 2. The
 * arguments are a scope, the Composer and a change-flags int.
 */
class UserCardContent(
    val user: UserDto,
    val level: String,
    val isVip: Boolean,
    val kind: Int,
) : Function3<Any?, Any?, Any?, Any> {

    /**
     * Same fields as the primary constructor, with isVip and level swapped in the parameter list.
     * Their types differ, so a swapped call cannot compile silently.
     */
    constructor(user: UserDto, isVip: Boolean, level: String, kind: Int) : this(user, level, isVip, kind)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
        val u = user
        val lv = level
        val vip = isVip
        when (kind) {
            0 -> {
                val cs = p1 as ColumnScope
                val com = p2 as Composer
                val ch = (p3 as Number).toInt()
                // The body is skipped only when the masked flags equal 16 and the composer allows
                // skipping. In that case skipToGroupEnd keeps the previous output.
                if ((ch and 0x11) != 16 || !com.skipping) {
                    // Row：头像 + 名称，垂直居中
                    val rowPolicy = rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, com, 48)
                    val rowHash = com.compoundKeyHash
                    val rowLocals = com.currentCompositionLocalMap
                    val rowModifier = com.materializeModifier(Modifier)
                    com.startReusableNode()
                    // A node is created on first composition and reused afterwards. Measure
                    // policy, locals, key hash and modifier are all set before any child is
                    // emitted.
                    if (com.inserting) {
                        com.createNode(ComposeUiNode.Constructor)
                    } else {
                        com.useNode()
                    }
                    Updater<ComposeUiNode>(com).set(rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(com).set(rowLocals, ComposeUiNode.SetResolvedCompositionLocals)
                    // The key hash is written only when the node is new or the hash changed, so
                    // unchanged recompositions skip the node update.
                    if (com.inserting || com.rememberedValue() != rowHash) {
                        com.updateRememberedValue(rowHash)
                        com.apply(rowHash, ComposeUiNode.SetCompositeKeyHash)
                    }
                    Updater<ComposeUiNode>(com).set(rowModifier, ComposeUiNode.SetModifier)
                    val avatar = u.avatar
                    val staticName = u.staticName
                    // A blank staticName, including empty or whitespace-only, falls back to the
                    // user name.
                    ImageComposables.load(avatar, if (staticName.isBlank()) u.name else staticName,
                        Modifier.size(72.dp).clip(com.consume(LocalShapes).large), ContentScale.Crop, com, 1572864)
                    Spacer(com, Modifier.width(12.dp))
                    // Column：占满剩余宽度
                    val columnModifier = RowScopeInstance.weight(Modifier, 1f, true)
                    val columnPolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, com, 0)
                    val columnHash = com.compoundKeyHash
                    val columnLocals = com.currentCompositionLocalMap
                    val columnContentModifier = com.materializeModifier(columnModifier)
                    com.startReusableNode()
                    if (com.inserting) {
                        com.createNode(ComposeUiNode.Constructor)
                    } else {
                        com.useNode()
                    }
                    Updater<ComposeUiNode>(com).set(columnPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(com).set(columnLocals, ComposeUiNode.SetResolvedCompositionLocals)
                    if (com.inserting || com.rememberedValue() != columnHash) {
                        com.updateRememberedValue(columnHash)
                        com.apply(columnHash, ComposeUiNode.SetCompositeKeyHash)
                    }
                    Updater<ComposeUiNode>(com).set(columnContentModifier, ComposeUiNode.SetModifier)
                    // A blank level shows the user name instead.
                    val title = if (lv.isBlank()) u.name else lv
                    // The theme colour is only read when not VIP. The replace group keeps both
                    // branches in one group so the slot layout stays consistent.
                    com.startReplaceGroup(-257738987)
                    val color = if (vip) AppColors.vip else com.consume(LocalColorScheme).onSurface
                    com.endReplaceGroup()
                    val style = com.consume(LocalTypography).titleLarge
                    // 单行，超出部分省略
                    AppConstants.draw(title, null, color, 0L, null, FontWeight.Bold, null, 0L, null, null, 0L, 2, false, 1, 0,
                        null, style, com, 196608, 3120, 55258)
                    // Closes the column and then the row, in reverse of the order they were
                    // started.
                    com.endNode()
                    com.endNode()
                } else com.skipToGroupEnd()
                return Unit
            }
            1 -> {
                val cs = p1 as LazyItemScope
                val com = p2 as Composer
                val ch = (p3 as Number).toInt()
                if ((ch and 0x11) != 16 || !com.skipping) {
                    // Wraps the kind 0 row in the footer. The fixed key lets the lambda be
                    // remembered across recompositions.
                    AppConstants.renderFooter(rememberComposableLambda(1014397828, true, UserCardContent(u, lv, vip, 0), com), com, 6)
                } else com.skipToGroupEnd()
                return Unit
            }
            2 -> { // 详情: 显示会员等级 + 有效期
                val cs = p1 as ColumnScope
                val com = p2 as Composer
                val ch = (p3 as Number).toInt()
                if ((ch and 0x11) != 16 || !com.skipping) {
                    val rowPolicy = rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, com, 48)
                    val rowHash = com.compoundKeyHash
                    val rowLocals = com.currentCompositionLocalMap
                    val rowModifier = com.materializeModifier(Modifier)
                    com.startReusableNode()
                    if (com.inserting) {
                        com.createNode(ComposeUiNode.Constructor)
                    } else {
                        com.useNode()
                    }
                    Updater<ComposeUiNode>(com).set(rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(com).set(rowLocals, ComposeUiNode.SetResolvedCompositionLocals)
                    if (com.inserting || com.rememberedValue() != rowHash) {
                        com.updateRememberedValue(rowHash)
                        com.apply(rowHash, ComposeUiNode.SetCompositeKeyHash)
                    }
                    Updater<ComposeUiNode>(com).set(rowModifier, ComposeUiNode.SetModifier)
                    val spacing = 12.dp
                    // 状态圆点
                    Box(Modifier.size(spacing).clip(RoundedCornerShape(50))
                        .background(Color(if (vip) 0xFF2E9B64 else 0xFFA8ACB2), RectangleShape), com, 0)
                    Spacer(com, Modifier.width(spacing))
                    val columnModifier = RowScopeInstance.weight(Modifier, 1f, true)
                    val columnPolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, com, 0)
                    val columnHash = com.compoundKeyHash
                    val columnLocals = com.currentCompositionLocalMap
                    val columnContentModifier = com.materializeModifier(columnModifier)
                    com.startReusableNode()
                    if (com.inserting) {
                        com.createNode(ComposeUiNode.Constructor)
                    } else {
                        com.useNode()
                    }
                    Updater<ComposeUiNode>(com).set(columnPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(com).set(columnLocals, ComposeUiNode.SetResolvedCompositionLocals)
                    if (com.inserting || com.rememberedValue() != columnHash) {
                        com.updateRememberedValue(columnHash)
                        com.apply(columnHash, ComposeUiNode.SetCompositeKeyHash)
                    }
                    Updater<ComposeUiNode>(com).set(columnContentModifier, ComposeUiNode.SetModifier)
                    val levelText = "会员等级：" + lv
                    val style = com.consume(LocalTypography).titleMedium
                    AppConstants.draw(levelText, null, 0L, 0L, null, FontWeight.Bold, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, style, com, 196608, 0, 65502)
                    // The column and row are closed before the expiry block, so the spacer and
                    // LazyRow sit below the status row rather than inside it.
                    com.endNode()
                    com.endNode()
                    // The timestamp is in seconds and is multiplied by 1000 for Date. Zero or
                    // negative hides the line. Formatting uses AppConstants.timeZone, so in a UTC
                    // zone 86400 gives "1970-01-02 00:00".
                    val ts = AppConstants.getLatestExpiry(u)
                    val expiry = (if (ts <= 0) "" else {
                        val d = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA)
                        d.timeZone = AppConstants.timeZone
                        "有效期至 " + d.format(java.util.Date(ts * 1000L))
                    }).ifBlank { null }
                    if (expiry != null) {
                        Spacer(com, Modifier.height(spacing))
                        val sp = Arrangement.spacedBy(8.dp)
                        com.startReplaceGroup(-1217437973)
                        // A new ClickHandler is built only when the expiry string changes.
                        // Otherwise LazyRow receives the same remembered content object.
                        val expiryChanged = com.changed(expiry)
                        var remembered = com.rememberedValue()
                        if (expiryChanged || remembered == Composer.Empty) {
                            remembered = ClickHandler(expiry, 3)
                            com.updateRememberedValue(remembered)
                        }
                        @Suppress("UNCHECKED_CAST")
                        val rowContent = remembered as (LazyListScope) -> Unit
                        com.endReplaceGroup()
                        // Items in the expiry row are spaced 8dp apart.
                        LazyRow(null, null, null, false, sp, null, null, false, rowContent, com, 24576, 239)
                    }
                } else com.skipToGroupEnd()
                return Unit
            }
            else -> {
                val cs = p1 as LazyItemScope
                val com = p2 as Composer
                val ch = (p3 as Number).toInt()
                if ((ch and 0x11) != 16 || !com.skipping) {
                    // Kind 3 and any other unknown value fall through to the detail footer.
                    AppConstants.renderFooter(rememberComposableLambda(161722349, true, UserCardContent(u, vip, lv, 2), com), com, 6)
                } else com.skipToGroupEnd()
                return Unit
            }
        }
    }
}
