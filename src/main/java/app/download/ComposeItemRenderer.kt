package app.download

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.api.PatreonAuthClient
import app.theme.AccentColor
import app.theme.MutedTextColor
import app.theme.ScreenBackgroundColor
import com.fenrotix.game.data.GamePostDto
import com.fenrotix.game.data.UserDto

/**
 * Renders one of several contents chosen by index. Each branch casts extra and data to its own
 * types, so a mismatched pair throws ClassCastException during composition.
 */
class ComposeItemRenderer(
    private val extra: Any?,
    // Selects which piece of content this instance renders
    private val index: Int,
    private val data: Any?,
) {

    /**
     * Always selects branch 3, with message as extra and content as data.
     */
    constructor(content: @Composable (PaddingValues) -> Unit, message: String) : this(message, 3, content)

    @Composable
    operator fun invoke(scope: Any?) {
        when (index) {
            0 -> {
                // Shows a small spinner while loading is true, otherwise a label that differs only
                // when purpose is "email_change".
                val loading = data as MutableState<Boolean>
                val purpose = extra as String
                if (loading.value) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text(
                        if (purpose == "email_change") "\u9a8c\u8bc1\u5e76\u6362\u7ed1\u90ae\u7bb1"
                        else "\u9a8c\u8bc1\u90ae\u7bb1"
                    )
                }
            }
            1 -> {
                // A null group falls back to a default title and subtitle.
                val group = data as DownloadTaskGroup?
                val context = extra as Context
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Weight 1 lets the text column take the width left over by the button.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            if (group == null) "\u4e0b\u8f7d\u4efb\u52a1" else group.title,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleLarge
                        )
                        Text(
                            if (group == null) "\u4ece\u6e38\u620f\u9875\u9762\u52a0\u5165\u7684\u6587\u4ef6"
                            else "\u6587\u4ef6\u4e0b\u8f7d\u8fdb\u5ea6",
                            color = MutedTextColor,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // Keyed on context, so the same click lambda is kept across recompositions
                    // until the context changes.
                    val onRequestPermission = remember(context) { { openInstallPermissionSettings(context) } }
                    TextButton(
                        onClick = onRequestPermission,
                        modifier = Modifier.testTag("download-install-permission"),
                        content = InstallPermissionButtonContent
                    )
                }
            }
            2 -> {
                val post = data as GamePostDto
                val category = extra as String
                CategoryChip(
                    category,
                    true,
                    Modifier.testTag("game-card-${post.id}-category-$category")
                )
            }
            // This is the only branch that reads scope, and it must be PaddingValues here.
            3 -> {
                val padding = scope as PaddingValues
                val content = data as @Composable (PaddingValues) -> Unit
                val message = extra as String
                Box(modifier = Modifier.fillMaxSize().background(ScreenBackgroundColor)) {
                    // Content is drawn first, so the message column overlays it at the top, inset
                    // by the same padding plus 12dp.
                    content(padding)
                    // An empty or whitespace-only message draws nothing over the content.
                    if (!message.isBlank()) {
                        Column(
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .fillMaxWidth()
                                .padding(padding)
                                .padding(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(message, color = AccentColor, textAlign = TextAlign.Center)
                            CopyableMessage(
                                message,
                                modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
                            )
                        }
                    }
                }
            }
            4 -> {
                val notice = data as MutableState<String>
                val onLogout = extra as () -> Unit
                // The notice card appears only for non-blank text; the logout button is always
                // shown.
                if (!notice.value.isBlank()) {
                    SectionCard {
                        Text(notice.value)
                    }
                }
                OutlinedButton(
                    onClick = onLogout,
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp).testTag("profile-logout"),
                    content = LogoutButtonContent
                )
            }
            else -> {
                // Any index other than 0 to 4 lands here.
                val user = data as UserDto
                val client = extra as PatreonAuthClient
                ProfileCard(client, user)
            }
        }
    }
}
