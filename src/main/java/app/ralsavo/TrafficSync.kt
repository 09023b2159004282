package app.ralsavo

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import app.api.PatreonAuthClient
import kotlinx.coroutines.sync.Mutex

/** Reports the day's VPN traffic to the API and takes the server's totals and limit. */
object TrafficSync {
    suspend fun sync(context: Context, api: PatreonAuthClient?) = TrafficSyncTask(context, api).run()
}

internal object TrafficSyncLock {
    val mutex = Mutex()
}

/** The device code the API keeps usage under: the device's Android id. */
@SuppressLint("HardwareIds")
internal fun clientInfo(context: Context): String =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

/** Adds without overflow: a sum past Long.MAX_VALUE stays at Long.MAX_VALUE. */
internal fun Long.plusSaturated(other: Long): Long {
    val sum = this + other
    return if (this > 0 && other > 0 && sum < 0) Long.MAX_VALUE else sum
}

/** "2026-12-16", "2026/12/16" and "20261216" all give "20261216"; anything else gives null. */
internal fun String.normalizeDate(): String? = filter(Char::isDigit).takeIf { it.length == 8 }
