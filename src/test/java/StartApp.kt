import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import com.fenrotix.game.MainActivity
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import stubs.api.ApiServer

/**
 * The start: mvn -q test -Dtest=StartApp [-Dsteps="tag:nav-user;type:login-username=player01;…"]
 * Starts the API replacement, launches MainActivity under Robolectric, runs each step and prints the
 * UI tree after it. Steps: tag:<test tag> and text:<text> click, type:<tag>=<text> types, ime:<tag> presses the keyboard action, link:<uri>
 * hands a link to onNewIntent, wait:<ms> lets the app work. Surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun run() {
        // The device's shared storage, which Robolectric leaves without a volume (the games route reads it)
        ShadowEnvironment.addExternalDir("emulated/0")
        settle()
        println(rule.onRoot(useUnmergedTree = true).printToString())
        System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            val kind = step.substringBefore(':')
            val arg = step.substringAfter(':')
            when (kind) {
                "tag" -> rule.onNodeWithTag(arg, useUnmergedTree = true).performClick()
                "text" -> rule.onNodeWithText(arg, useUnmergedTree = true).performClick()
                "type" -> rule.onNodeWithTag(arg.substringBefore('=')).performTextInput(arg.substringAfter('='))
                "ime" -> rule.onNodeWithTag(arg).performImeAction()
                "link" -> rule.runOnUiThread {
                    val original = rule.activity.intent
                    // As Android does for the singleTop activity when a link arrives
                    MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java)
                        .apply { isAccessible = true }
                        .invoke(rule.activity, Intent(Intent.ACTION_VIEW, Uri.parse(arg)))
                    // The test rule knows its activity by the intent that started it
                    rule.activity.intent = original
                }
                "wait" -> Thread.sleep(arg.toLong())
                else -> error("unknown step $step")
            }
            settle()
            println("== after $step")
            println(rule.onRoot(useUnmergedTree = true).printToString())
        }
    }

    // The app's calls run on IO threads: give them time, then let the UI catch up
    private fun settle() = repeat(15) {
        Thread.sleep(60)
        rule.waitForIdle()
    }

    companion object {
        lateinit var api: ApiServer

        @JvmStatic @BeforeClass fun startApi() {
            api = ApiServer.start()
        }
    }
}
