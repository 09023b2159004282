/*
 * Drives the saves screen of HomeContent against a game installed with GameSaveProvider, whose
 * save files are zips holding an extra_info entry with a note. A slot file named
 * "page-position.save" shows up as a labelled row, and the import flow picks a file, walks the
 * new-slot dialog to a target, warns about overwriting and replaces the slot's bytes. Rows appear
 * asynchronously, so each test waits for its slot text before clicking.
 */
package app.download

import android.app.Application
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.performClick
import androidx.core.app.ActivityOptionsCompat
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onAllNodesWithText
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

/** A game's saves screen lists its slots from the bridge with their place, kind and note. */
@RunWith(RobolectricTestRunner::class)
class HomeContentTest {
    private val rule = createComposeRule()
    /**
     * The activity host is the outer rule, so it starts before the compose rule and ends after it.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(ComponentActivityHost()).around(rule)
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Polls up to 20 s; runCatching turns a missing node's assertion error into false so waitUntil
     * keeps polling.
     */
    private fun awaitText(text: String) = rule.waitUntil(20_000) {
        runCatching { rule.onNodeWithText(text, substring = true).assertExists() }.isSuccess
    }

    @Test fun slotsAreListed() {
        val pkg = "com.example.lovestory"
        GameSaveProvider.install(context, pkg, "Love Story")
        val save = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("extra_info")); it.write("第二章".toByteArray()) }
        }.toByteArray()
        // The name 2-5 gives page 2, position 5, which the label awaited below shows.
        File(GameSaveProvider.saveDir(context, pkg), "2-5.save").writeBytes(save)
        rule.setContent { HomeContent(PaddingValues(), InstalledGame(pkg, "Love Story", null, 0L, true)) }

        awaitText("第 2 页 · 第 5 个")
        rule.onNodeWithText("手动", substring = true).assertExists()
        // The bridge reports read_slot, so the slot can be exported
        rule.onNodeWithTag("game-save-export-2-5").assertIsEnabled()
    }

    /** A picked .save goes to the chosen page and position, over the slot that stood there. */
    @Test fun aSaveIsImportedThroughTheDialog() {
        val pkg = "com.example.lovestory"
        GameSaveProvider.install(context, pkg, "Love Story")
        // FileProvider caches its roots per authority, and each test has a new cache folder.
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        fun save(note: String) = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("extra_info")); it.write(note.toByteArray()) }
        }.toByteArray()
        // The existing slot holds a different note, so equal bytes after import prove it was
        // overwritten.
        val slot = File(GameSaveProvider.saveDir(context, pkg), "2-1.save").apply { writeBytes(save("旧")) }
        val picked = File(context.cacheDir, "mine.save").apply { writeBytes(save("新")) }
        // The file picker answers with the picked file
        val owner = object : ActivityResultRegistryOwner {
            // Every launch answers at once with the picked file's URI, whatever the contract, so
            // no real picker opens.
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    dispatchResult(requestCode, Uri.fromFile(picked))
                }
            }
        }
        rule.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner) {
                HomeContent(PaddingValues(), InstalledGame(pkg, "Love Story", null, 0L, true))
            }
        }
        awaitText("第 2 页 · 第 1 个")
        rule.onNodeWithTag("game-save-import").performClick()
        rule.onNodeWithTag("game-save-new-slot-page-plus").performClick()
        // After the page step the target is 2-1.save, the slot already on disk, which is why the
        // overwrite warning shows.
        rule.onNodeWithText("目标：2-1.save").assertExists()
        rule.onNodeWithText("该位置已有存档，继续导入会覆盖原存档。").assertExists()
        rule.onNodeWithTag("game-save-new-slot-next").performClick()
        rule.onNodeWithTag("game-save-import-confirm").performClick()
        // The slot file must end up byte for byte equal to the picked file within 15 s.
        rule.waitUntil(15_000) { slot.readBytes().contentEquals(picked.readBytes()) }
        rule.waitUntil(20_000) { rule.onAllNodesWithText("导入成功", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }
}
