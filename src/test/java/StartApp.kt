import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.platform.app.InstrumentationRegistry
import com.fenrotix.game.MainActivity
import com.fenrotix.game.MainActivityDriver
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import stubs.api.ApiServer
import stubs.saves.GameSaveProvider
import stubs.saves.GameSaveProvider.Companion.renpySave
import java.io.File

/**
 * The start: mvn -q test -Dtest=StartApp [-Dsteps="tag:nav-user;type:login-username=player01;…"]
 * Starts the API replacement, launches MainActivity under Robolectric, runs each step and prints the
 * UI tree after it. Steps: tag:<test tag> and text:<text> click, type:<tag>=<text> types in place of the field's text, ime:<tag> presses the keyboard action, link:<uri>
 * hands a link to onNewIntent, pick:<name> answers the picker the app opened with the file <name> of its cache folder,
 * wait:<ms> lets the app work. Surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val ui = MainActivityDriver(rule)

    @Test fun run() {
        // The device's shared storage, which Robolectric leaves without a volume (the games route reads it)
        ShadowEnvironment.addExternalDir("emulated/0")
        // A user's taps put the device in touch mode: a window that opens takes no focus of its own (a dialog's text field)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        // The maker's game with its save bridge, installed with two slots, and a save the pickers can offer
        val app = rule.activity.application
        GameSaveProvider.install(app, GAME, "Love Story")
        File(GameSaveProvider.saveDir(app, GAME), "1-1.save").writeBytes(renpySave("第一章"))
        File(GameSaveProvider.saveDir(app, GAME), "auto-1.save").writeBytes(renpySave("自动"))
        File(app.cacheDir, "mine.save").writeBytes(renpySave("导入的存档"))
        // The device's media store takes any type into Downloads; Robolectric's only the types it knows
        shadowOf(MimeTypeMap.getSingleton()).apply { clearMappings(); addExtensionMimeTypeMapping("save", "application/vnd.com.example.renpy-save") }
        settle()
        printTree()
        System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            val kind = step.substringBefore(':')
            val arg = step.substringAfter(':')
            when (kind) {
                "tag" -> click(hasTestTag(arg))
                "text" -> click(hasText(arg))
                "type" -> scrollTo(hasTestTag(arg.substringBefore('='))).run { performTextClearance(); performTextInput(arg.substringAfter('=')) }
                "ime" -> rule.onNodeWithTag(arg).performImeAction()
                "link" -> ui.link(arg)
                "pick" -> ui.answer(Intent().setData(Uri.fromFile(File(rule.activity.cacheDir, arg))))
                "wait" -> settle(arg.toLong())
                else -> error("unknown step $step")
            }
            settle()
            println("== after $step")
            printTree()
        }
    }

    // Each window's tree: the activity's, then the dialogs open over it
    private fun printTree() = println(rule.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))

    // As a user does: the list that holds the node scrolls it into view; one that hasn't composed it yet is searched
    private fun scrollTo(matcher: SemanticsMatcher) = rule.onNode(matcher, useUnmergedTree = true).also { node ->
        if (rule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()) {
            rule.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.forEach {
                runCatching { rule.onAllNodes(hasScrollToNodeAction())[it].performScrollToNode(matcher) }
            }
        }
        runCatching { node.performScrollTo() }
    }

    // Then the tap: the node's own click where it has one, since a list runs on under the bottom bar, where a touch would land on the bar
    private fun click(matcher: SemanticsMatcher) {
        val node = scrollTo(matcher)
        val clickable = rule.onAllNodes(matcher and hasClickAction())
        if (clickable.fetchSemanticsNodes().size == 1) clickable[0].performSemanticsAction(SemanticsActions.OnClick)
        else node.performClick()
    }

    // The app's calls run on IO threads: give them time, and Compose's clock the same time, then let the UI catch up
    private fun settle(millis: Long = 900) = repeat((millis / 60).toInt().coerceAtLeast(1)) {
        Thread.sleep(60)
        rule.mainClock.advanceTimeBy(60)
        rule.waitForIdle()
    }

    companion object {
        lateinit var api: ApiServer
        const val GAME = "com.example.lovestory"

        @JvmStatic @BeforeClass fun startApi() {
            api = ApiServer.start()
        }
    }
}
