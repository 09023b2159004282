/*
 * Builds the quick-entry card: a title and four full-width outlined buttons for profile, comments,
 * favourites and logout, each calling the matching constructor callback. Item places Content
 * inside RoundPanel; the button bodies are file-level composable lambdas that all call EntryLabel,
 * so every button draws an icon, an 8 dp gap and a label.
 */
package app.download

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.ui.res.painterResource
import com.fenrotix.game.R
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class ProfilePanel(
    private val onProfile: () -> Unit,
    private val onComments: () -> Unit,
    private val onFavorites: () -> Unit,
    private val onLogout: () -> Unit,
) {

    // List item that wraps the quick-entry buttons in a RoundPanel
    @Composable
    fun LazyItemScope.Item() {
        RoundPanel { Content() }
    }

    /**
     * Buttons after the first get 8 dp top padding for spacing; the test tags let UI tests find
     * each button, so renaming them breaks those lookups.
     */
    @Composable
    fun ColumnScope.Content() {
        Text("快捷入口", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(10.dp))
        OutlinedButton(
            onClick = onProfile,
            modifier = Modifier.fillMaxWidth().testTag("user-profile"),
            content = profileButtonContent,
        )
        OutlinedButton(
            onClick = onComments,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp).testTag("user-comments"),
            content = commentsButtonContent,
        )
        OutlinedButton(
            onClick = onFavorites,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp).testTag("user-favorites"),
            content = favoritesButtonContent,
        )
        OutlinedButton(
            onClick = onLogout,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp).testTag("user-logout"),
            content = logoutButtonContent,
        )
    }
}

// The entries' contents: icon, 8 dp, label (DialogButtonContent 22 to 25 draw the same)
private val profileButtonContent: @Composable RowScope.() -> Unit = { EntryLabel(R.drawable.profile, "账户设置") }
/**
 * Kept as top-level vals so each button receives the same lambda instance on every composition
 * rather than a new one.
 */
private val commentsButtonContent: @Composable RowScope.() -> Unit = { EntryLabel(R.drawable.comment2, "我的评论") }
private val favoritesButtonContent: @Composable RowScope.() -> Unit = { EntryLabel(R.drawable.favorites, "我的收藏") }
private val logoutButtonContent: @Composable RowScope.() -> Unit = { EntryLabel(R.drawable.logout, "退出登录") }

/**
 * Emitted inside the button's RowScope, so icon, 8 dp spacer and text sit in one row; the icon has
 * a null content description, so the label text is what describes the button.
 */
@Composable
private fun EntryLabel(icon: Int, label: String) {
    Icon(painterResource(icon), null)
    Spacer(Modifier.width(8.dp))
    Text(label)
}
