/*
 * Returns a DisposableEffect body that, when run, sets the window's status-bar appearance from
 * disableScreenLock.
 */
package app.download

import android.os.Build
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.core.view.WindowCompat

fun StatusBarStyler(activity: android.content.Context, disableScreenLock: Boolean) = object : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(p1: DisposableEffectScope): DisposableEffectResult {
        activity.findActivity()?.window?.let { window ->
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = !disableScreenLock
        }
        return NoOpDisposable(1)
    }
}
