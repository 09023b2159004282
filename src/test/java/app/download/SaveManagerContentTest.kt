package app.download

import android.app.Application
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.api.SaveBridgeInfo
import app.api.SaveOperationResult
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.saves.GameSaveProvider

/** G2: the save panel asks the game's bridge for its state and shows it, or why it cannot. */
@RunWith(RobolectricTestRunner::class)
class SaveManagerContentTest {
    private val rule = createComposeRule()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(ComponentActivityHost()).around(rule)
    private val context = ApplicationProvider.getApplicationContext<Application>()

    private fun show(game: InstalledGame) = rule.setContent {
        val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
        val panel = SaveManagerContent(
            context, game, launcher, rememberCoroutineScope(), mutableStateOf(false), mutableStateOf(false),
            mutableStateOf<SaveBridgeInfo?>(null), mutableStateOf(false), mutableStateOf(false), mutableStateOf(""),
            mutableStateOf<SaveOperationResult?>(null), 1,
        )
        panel.invoke(null, currentComposer, 0)
    }

    private fun awaitText(text: String) = rule.waitUntil(5_000) {
        runCatching { rule.onNodeWithText(text, substring = true).assertExists() }.isSuccess
    }

    @Test fun refreshShowsTheBridgeState() {
        GameSaveProvider.install(context, "com.example.lovestory", "Love Story")
        show(InstalledGame("com.example.lovestory", "Love Story", null, 0L, true))
        rule.onNodeWithText("当前 APK 未集成存档管理功能").assertExists()
        rule.onNodeWithTag("game-save-refresh").performClick()
        awaitText("协议 2 · 后台 · 1.0 · Ren'Py 8.3.4")
    }

    @Test fun aGameSignedByOthersIsRefused() {
        show(InstalledGame("com.example.stranger", "Stranger", null, 0L, false))
        rule.onNodeWithTag("game-save-refresh").performClick()
        awaitText("签名不一致")
        rule.onNodeWithTag("game-save-launch-recovery").assertDoesNotExist()
    }
}
