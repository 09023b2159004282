package app.download

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import app.api.PatreonAuthClient
import app.theme.AccentColor
import app.theme.CardBackground
import app.theme.MutedTextColor
import com.fenrotix.game.data.UserDto

// The parts that ComposeItemRenderer's branches draw.

/** The install page in its permission-only mode, as the downloads tab's header opens it. */
fun openInstallPermissionSettings(context: Context) {
    ProfileActionLambda(context, 1)()
}

val InstallPermissionButtonContent: @Composable RowScope.() -> Unit = { Text("安装权限") }

val LogoutButtonContent: @Composable RowScope.() -> Unit = { Text("退出登录") }

/** A post's category as a small rounded label; the selected one in the accent colour. */
@Composable
fun CategoryChip(category: String, selected: Boolean, modifier: Modifier = Modifier) {
    Text(
        category,
        modifier.clip(RoundedCornerShape(50)).background(CardBackground).padding(horizontal = 8.dp, vertical = 2.dp),
        color = if (selected) AccentColor else MutedTextColor,
        style = MaterialTheme.typography.labelSmall,
    )
}

/** A button that copies [message] (an error shown above it) to the clipboard, to pass it on. */
@Composable
fun CopyableMessage(message: String, modifier: Modifier = Modifier) {
    val clipboard = LocalClipboardManager.current
    TextButton(onClick = { clipboard.setText(AnnotatedString(message)) }, modifier = modifier) { Text("复制信息") }
}

/** A section of the profile list: the same rounded panel as the other rows. */
@Composable
fun SectionCard(content: @Composable ColumnScope.() -> Unit) = RoundPanel(content)

/** The account card at the head of the profile list: avatar, and the level or name. */
@Suppress("UNUSED_PARAMETER")
@Composable
fun ProfileCard(client: PatreonAuthClient, user: UserDto) {
    RoundPanel { UserCardContent(user, user.levelName, hasPremiumAccess(user), 0).invoke(this, currentComposer, 0) }
}
