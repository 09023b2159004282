package app.download

import android.os.Build
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import e1.J_2
import e1.K_2
import e1.L_2
import e1.g_2

fun StatusBarStyler(activity: android.content.Context, disableScreenLock: Boolean) = object : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(p1: DisposableEffectScope): DisposableEffectResult {
        activity.findActivity()?.window?.let { window ->
            when {
                // This assignment is made only from API R upward. Older versions skip it.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> g_2(window.decorView).e = window.decorView
            }
            (when {
                // Picks a variant by API level, newest first. Each gets the inverse of
                // disableScreenLock.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> L_2(window)
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> K_2(window)
                else -> J_2(window)
            }).U(!disableScreenLock)
        }
        return NoOpDisposable(1)
    }
}
