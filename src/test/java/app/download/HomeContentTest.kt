package app.download

import android.app.Application
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.saves.GameSaveProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** G3: a game's saves screen lists its slots from the bridge with their place, kind and note. */
@RunWith(RobolectricTestRunner::class)
class HomeContentTest {
    private val rule = createComposeRule()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(ComponentActivityHost()).around(rule)
    private val context = ApplicationProvider.getApplicationContext<Application>()

    private fun awaitText(text: String) = rule.waitUntil(5_000) {
        runCatching { rule.onNodeWithText(text, substring = true).assertExists() }.isSuccess
    }

    @Test fun slotsAreListed() {
        val pkg = "com.example.lovestory"
        GameSaveProvider.install(context, pkg, "Love Story")
        val save = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("extra_info")); it.write("第二章".toByteArray()) }
        }.toByteArray()
        File(GameSaveProvider.saveDir(context, pkg), "2-5.save").writeBytes(save)
        rule.setContent { HomeContent(PaddingValues(), InstalledGame(pkg, "Love Story", null, 0L, true)) }

        awaitText("第 2 页 · 第 5 个")
        rule.onNodeWithText("手动", substring = true).assertExists()
        // The bridge reports read_slot, so the slot can be exported
        rule.onNodeWithTag("game-save-export-2-5").assertIsEnabled()
    }
}
