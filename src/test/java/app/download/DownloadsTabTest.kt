package app.download

import android.app.Application
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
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

/** F3: the downloads tab groups the stored tasks per game, and clearing all asks before it deletes. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTabTest {
    private val rule = createComposeRule()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(ComponentActivityHost()).around(rule)
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test fun tasksAreGroupedAndClearedAfterTheConfirm() {
        fun task(label: String) = StoredDownloadTask(7, "Love Story", "", label, "http://127.0.0.1:1/$label.apk", "apk",
            0L, 1L, 4, 512L, 2048L, queueState = 0)
        DownloadStore.save(context, listOf(task("part1"), task("part2")))
        rule.setContent { DownloadListContent(PaddingValues()) }

        rule.onNodeWithText("Love Story").assertExists()
        assertEquals(2, rule.onAllNodesWithText("已暂停 · 512 B / 2.0 KB").fetchSemanticsNodes().size)
        rule.onNodeWithTag("download-clear-all").performClick()
        rule.onNodeWithTag("download-delete-cancel").performClick()
        assertEquals(2, DownloadStore.load(context).size)
        rule.onNodeWithTag("download-clear-all").performClick()
        rule.onNodeWithTag("download-delete-confirm").performClick()
        rule.onNodeWithText("暂无下载任务").assertExists()
        assertEquals(0, DownloadStore.load(context).size)
    }
}
