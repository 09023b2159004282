/*
 * Prepares the main screen. It resets the text cache when the locale check changes, wraps the
 * default uncaught-exception handler with a CrashReporter, and publishes the launching intent's
 * data URI in pendingUri for MainScreen. onNewIntent replaces pendingUri when a new intent
 * arrives.
 */
package com.fenrotix.game

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import app.api.PatreonAuthClient
import app.api.SessionStore
import app.download.ChineseText
import app.download.CrashReporter
import app.download.MainScreen
import java.io.File
import java.util.Locale

class MainActivity : ComponentActivity() {
    /**
     * Observable state that is null when the intent carries no data.
     */
    @JvmField val pendingUri = mutableStateOf<Uri?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clear the cache when the locale check gives a different result than last time
        val chineseLocale = ChineseText.isChineseLocale(Locale.getDefault())
        // Evicting only on a change keeps the cached entries while the locale result stays the
        // same.
        if (ChineseText.chineseLocale != chineseLocale) {
            ChineseText.cache.evictAll()
        }
        ChineseText.chineseLocale = chineseLocale
        val appContext = applicationContext.applicationContext
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        // This check stops a recreated activity from wrapping an existing reporter again. The
        // earlier handler is passed to the new reporter.
        if (previousHandler !is CrashReporter) {
            Thread.setDefaultUncaughtExceptionHandler(CrashReporter(appContext, previousHandler))
            // runCatching keeps a file error while looking for an old report from stopping
            // startup.
            runCatching {
                val lastCrash = File(appContext.filesDir, "last_crash.txt")
                if (lastCrash.isFile) {
                    Log.w("FenrotixCrash", "Last crash report saved at " + lastCrash.absolutePath)
                }
            }
        }
        pendingUri.value = intent?.data
        val sessionStore = SessionStore(this)
        val patreonAuthClient = PatreonAuthClient(sessionStore)
        setContent { MainScreen(patreonAuthClient, sessionStore, this) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this new intent.
        setIntent(intent)
        pendingUri.value = intent.data
    }
}
