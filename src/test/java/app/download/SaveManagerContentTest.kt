/*
 * Runs RefreshSaveAction for a game and checks what it writes into the shared states: the bridge
 * info, the message, whether recovery is offered and the reload flag. bridgeStatusText then turns
 * a SaveBridgeInfo into the panel's line. JUnit makes a new instance for each test, so these state
 * fields start empty every time.
 */
package app.download

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import app.api.SaveBridgeInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.saves.GameSaveProvider

/** The save panel's refresh asks the game's bridge for its state, and the panel's line for it. */
@RunWith(RobolectricTestRunner::class)
class SaveManagerContentTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val state = mutableStateOf<SaveBridgeInfo?>(null)
    private val message = mutableStateOf("")
    private val recoverable = mutableStateOf(false)
    private val reload = mutableStateOf(false)

    private fun refresh(game: InstalledGame) = runBlocking {
        // Running inside runBlocking with its scope means any coroutine the action launches
        // finishes before refresh returns.
        RefreshSaveAction(this, mutableStateOf(false), message, recoverable, context, game, state, reload).invoke()
    }

    @Test fun refreshShowsTheBridgeState() {
        GameSaveProvider.install(context, "com.example.lovestory", "Love Story")
        refresh(InstalledGame("com.example.lovestory", "Love Story", null, 0L, true))
        // The line joins the protocol, running state, version and engine reported by the installed
        // provider.
        assertEquals("协议 2 · 后台 · 1.0 · Ren'Py 8.3.4", bridgeStatusText(state.value!!))
        assertTrue(reload.value)
        // Only gameActivityAlive changes, and the whole line becomes the offline message.
        assertEquals("游戏当前不在线", bridgeStatusText(state.value!!.copy(gameActivityAlive = false)))
    }

    @Test fun aGameSignedByOthersIsRefused() {
        // This package was never installed through GameSaveProvider, unlike the one in the other
        // test.
        refresh(InstalledGame("com.example.stranger", "Stranger", null, 0L, false))
        assertNull(state.value)
        // Passing the message as the assertion text shows it in the failure report.
        assertTrue(message.value, message.value.contains("签名不一致"))
        // Launching the game would not help, so no recovery is offered
        assertFalse(recoverable.value)
    }
}
