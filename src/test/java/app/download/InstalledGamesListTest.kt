/*
 * Renders InstalledGamesList with two games, one with saves and one without, and records which
 * game and which permission the screen passes to its callbacks. The first test walks the filter,
 * the manage menu's uninstall and saves entries and the permissions panel; the second flips a
 * scanning flag to show the empty list's two messages.
 */
package app.download

import android.app.Application
import android.content.Intent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The installed games, their filter, manage (saves, uninstall) and the permissions panel. */
@RunWith(RobolectricTestRunner::class)
class InstalledGamesListTest {
    private val rule = createComposeRule()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(ComponentActivityHost()).around(rule)
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test fun gamesAreFilteredManagedAndUninstalled() {
        val saves = InstalledGame("com.example.vn", "Visual Novel", null, 2048L, true)
        val other = InstalledGame("com.example.card", "Card Game", null, 0L, false)
        val picked = mutableListOf<InstalledGame>()
        val asked = mutableListOf<GamePermission>()
        val issue = GamePermissionIssue(GamePermission.ALL_FILES, "所有文件访问", "导入存档需要")
        rule.setContent {
            // Game picks and permission requests are recorded into the two lists checked at the
            // end.
            InstalledGamesList(PaddingValues(), listOf(saves, other), false, { picked += it }, listOf(issue), true, { asked += it })
        }
        rule.onNodeWithText("2 / 2").assertExists()
        rule.onNodeWithTag("installed-games-filter").performClick()
        rule.onNodeWithText("可管理存档").performClick()
        // The filter keeps only the game with saves, dropping the count from 2 of 2 to 1 of 2.
        rule.onNodeWithText("1 / 2").assertExists()
        rule.onNodeWithTag("game-com.example.card-manage").assertDoesNotExist()

        rule.onNodeWithTag("game-com.example.vn-manage").performClick()
        rule.onNodeWithTag("game-com.example.vn-uninstall").performClick()
        // Uninstall starts a system delete intent instead of a callback; Robolectric's shadow
        // returns the activity the app tried to start.
        val uninstall = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, uninstall.action)
        // The target package goes in the data URI with the package: scheme.
        assertEquals("package:com.example.vn", uninstall.dataString)
        rule.onNodeWithTag("game-com.example.vn-manage").performClick()
        rule.onNodeWithTag("game-com.example.vn-saves").performClick()
        // Only the saves entry reaches the pick callback; uninstall added nothing.
        assertEquals(listOf(saves), picked)

        rule.onNodeWithTag("game-permission-all_files").performClick()
        assertEquals(listOf(GamePermission.ALL_FILES), asked)
    }

    @Test fun anEmptyListSaysWhetherItIsStillScanning() {
        val scanning = androidx.compose.runtime.mutableStateOf(true)
        // scanning is read inside setContent, so writing it recomposes the list with the other
        // message.
        rule.setContent { InstalledGamesList(PaddingValues(), emptyList(), scanning.value, {}, emptyList<Any>(), false, {}) }
        rule.onNodeWithText("正在扫描已安装游戏").assertExists()
        scanning.value = false
        rule.onNodeWithText("未找到已安装游戏").assertExists()
    }
}
