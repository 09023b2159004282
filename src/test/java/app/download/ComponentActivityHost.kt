/*
 * A JUnit rule that adds ComponentActivity to Robolectric's package manager with a MAIN/LAUNCHER
 * intent filter before it runs the wrapped statement, so tests can resolve and start that
 * activity. The registration happens inside evaluate, so it is repeated for each test the rule
 * wraps.
 */
package app.download

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/** Registers the compose test rule's host activity, which is no activity of the app's manifest. */
class ComponentActivityHost : TestRule {
    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            val context = ApplicationProvider.getApplicationContext<android.app.Application>()
            val host = ComponentName(context, ComponentActivity::class.java)
            // If the activity is already present it is left as it is, so the entry is not
            // duplicated when the rule runs again.
            shadowOf(context.packageManager).addActivityIfNotPresent(host)
            shadowOf(context.packageManager).addIntentFilterForActivity(
                host, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
            )
            // The test runs only after the activity and its filter are in place.
            base.evaluate()
        }
    }
}
