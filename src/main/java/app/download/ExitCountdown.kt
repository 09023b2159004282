/*
 * Runs a five-second exit countdown that rewrites a shared Compose message state once per second,
 * appending the seconds left to the text captured at the start, then finishes the hosting activity
 * and removes its task. The lambda suspends, so it must be launched from a coroutine.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class ExitCountdown(
    private val context: Context,
    private val exitEnabled: MutableState<Boolean>,
    private val message: MutableState<String>
) {
    val timerJob = suspend suspend@{
        if (!exitEnabled.value) return@suspend
        val baseText = message.value
        // The base text is read once, so each tick replaces the suffix instead of stacking it. For
        // example, 5 then 4 and so on down to 1.
        var secondsLeft = 5

        while (secondsLeft > 0) {
            val currentText = baseText + "\nApp 将在 " + secondsLeft + " 秒后退出"
            message.value = currentText
            delay(1000)
            secondsLeft--
        }
        // Close the activity and remove its task once the countdown ends
        val activity = context.findActivity()
        if (activity != null) {
            activity.finishAndRemoveTask()
        }
    }
}
