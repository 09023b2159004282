/*
 * Keeps a per-day, per-account VPN byte count in SharedPreferences and decides when the daily
 * limit is reached. Counting works by taking differences of the app uid's TrafficStats total from
 * baselineBytes. A root preferences file stores the account id, and prefs picks the matching
 * per-account file. Each reader and writer first calls rollOverIfNewDay, so a new day in the
 * Shanghai zone clears the counters before they are used. The server's totals come in through
 * applySyncResponse, and applyAccount sets the limit and the account.
 */
package app.ralsavo

import android.content.Context
import android.content.SharedPreferences
import android.net.TrafficStats
import com.fenrotix.game.data.TrafficSyncResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object TrafficQuota {
    private const val PREFS = "fenrotix_vpn_traffic"
    private const val KEY_ACCOUNT = "account_id"
    private const val KEY_DATE = "date"
    private const val KEY_USED = "used_bytes"
    private const val KEY_LIMIT = "limit_bytes"
    private const val KEY_UNSYNCED = "unsynced_bytes"
    private const val KEY_LAST_SYNCED_AT = "last_synced_at"
    private const val KEY_LIMITED = "limited"
    private const val KEY_PLAN_NAME = "plan_name"

    /**
     * A negative value means counting is off, and refresh only returns the stored snapshot.
     * RalsaVoStarter sets it to the current counter when a tunnel starts.
     */
    var baselineBytes = -1L

    /**
     * While this is positive, refresh moves the baseline but charges nothing. onConnectionClosed
     * lowers it, with a floor of 0.
     */
    var activeConnections = 0

    /** When the service's metering began (ms), or -1 while no session is open. */
    var sessionStart = -1L

    /**
     * Counts the bytes since the last call against the day, opening the session on the first
     * call; true once the day's limit is reached.
     */
    @Synchronized
    fun consume(context: Context): Boolean {
        // Only the first call opens the session. Later calls just charge the bytes counted since
        // the previous refresh.
        if (sessionStart < 0L) {
            rollOverIfNewDay(prefs(context))
            sessionStart = System.currentTimeMillis()
            baselineBytes = currentUidBytes()
        }
        return refresh(context).limited
    }

    /** Charges the session's last bytes and stops counting. */
    @Synchronized
    fun recordSession(context: Context) {
        // The remaining bytes are charged first. A baseline of -1 then makes refresh return the
        // stored snapshot only.
        refresh(context)
        baselineBytes = -1L
    }

    /**
     * Sets where each day begins and ends for the daily counters.
     */
    val timeZone: TimeZone = TimeZone.getTimeZone("Asia/Shanghai")

    fun currentUidBytes(): Long {
        val uid = android.os.Process.myUid()
        // Unsupported counters come back negative, so each is clamped to 0 before adding.
        val rx = TrafficStats.getUidRxBytes(uid).coerceAtLeast(0L)
        val tx = TrafficStats.getUidTxBytes(uid).coerceAtLeast(0L)
        return rx.plusSaturated(tx)
    }

    fun rollOverIfNewDay(prefs: SharedPreferences) {
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).apply {
            timeZone = this@TrafficQuota.timeZone
        }.format(Date())
        val storedDate = prefs.getString(KEY_DATE, "").orEmpty().normalizeDate()
        // A yyyyMMdd string compares the same way as the day it names, so a missing or earlier
        // stored day resets everything. A stored day later than today is kept together with its
        // counters.
        if (storedDate.isNullOrEmpty() || storedDate < today) {
            prefs.edit()
                .putString(KEY_DATE, today)
                .putLong(KEY_USED, 0L)
                .putLong(KEY_UNSYNCED, 0L)
                .putLong(KEY_LAST_SYNCED_AT, 0L)
                .putBoolean(KEY_LIMITED, false)
                .commit()
            // Moving the baseline keeps bytes from before the reset out of the new day.
            if (baselineBytes >= 0L) baselineBytes = currentUidBytes()
        } else if (prefs.getString(KEY_DATE, "") != storedDate) {
            prefs.edit().putString(KEY_DATE, storedDate).commit()
        }
    }

    fun prefs(context: Context): SharedPreferences {
        val raw = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getInt(KEY_ACCOUNT, 0)
        // For example, account 7 reads the file fenrotix_vpn_traffic_7. With no account, the root
        // file holds the counters.
        return if (raw > 0) {
            context.applicationContext.getSharedPreferences(
                "${PREFS}_$raw",
                Context.MODE_PRIVATE,
            )
        } else {
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        }
    }

    @Synchronized
    fun applySyncResponse(
        context: Context,
        response: TrafficSyncResponse,
        snapshot: VpnTrafficSnapshot,
    ) {
        val prefs = prefs(context)
        rollOverIfNewDay(prefs)
        // The response is dropped if the server date cannot be parsed. It is also dropped if the
        // code is not 1, the account has changed, the snapshot was taken on another day, or the
        // stored day rolled over during the request.
        val serverDate = response.date.normalizeDate() ?: return
        if (response.code != 1 ||
            snapshot.accountId != context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_ACCOUNT, 0) ||
            snapshot.date != serverDate ||
            prefs.getString(KEY_DATE, "") != serverDate
        ) return
        val previousUsed = prefs.getLong(KEY_USED, 0L)
        val previousPending = prefs.getLong(KEY_UNSYNCED, 0L)
        val synced = response.usedBytes.coerceAtLeast(0L)
        // Bytes recorded after the snapshot was taken stay unsynced.
        val pendingKept = (previousPending -
            snapshot.unsyncedBytes.coerceIn(0L, previousPending)).coerceAtLeast(0L)
        // If the server reports 10000, used becomes the larger of the old value and 10200, so the
        // local count never goes down.
        val nextUsed = maxOf(previousUsed, synced.plusSaturated(pendingKept))
        val limit = response.limitBytes.coerceAtLeast(0L)
        prefs.edit()
            .putLong(KEY_USED, nextUsed)
            .putLong(KEY_LIMIT, limit)
            .putString(KEY_PLAN_NAME, response.planName)
            .putBoolean(KEY_LIMITED, response.limited || (limit > 0L && nextUsed >= limit))
            .putLong(KEY_UNSYNCED, pendingKept)
            .putLong(
                KEY_LAST_SYNCED_AT,
                response.syncedAt.takeIf { it > 0L } ?: response.serverTime,
            )
            .commit()
    }

    @Synchronized
    fun applyAccount(
        context: Context,
        planName: String,
        limitBytes: Long,
        accountId: Int,
    ) {
        val root = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val previousAccount = root.getInt(KEY_ACCOUNT, 0)
        if (accountId > 0 && accountId != previousAccount) {
            // This runs while the root id still names the old account, so bytes counted so far are
            // charged to that account.
            if (baselineBytes >= 0L) refresh(context)
            val scoped = context.applicationContext.getSharedPreferences(
                "${PREFS}_$accountId",
                Context.MODE_PRIVATE,
            )
            // Carry the counters kept without an account over to the first account.
            if (previousAccount == 0 && !scoped.contains(KEY_DATE)) {
                val old = root.all
                scoped.edit().apply {
                    (old[KEY_DATE] as? String)?.let { putString(KEY_DATE, it) }
                    listOf(KEY_USED, KEY_LIMIT, KEY_UNSYNCED, KEY_LAST_SYNCED_AT).forEach { key ->
                        (old[key] as? Long)?.let { putLong(key, it) }
                    }
                    commit()
                }
            }
            // From here on, prefs resolves to the new account's file. An accountId of 0 or less
            // leaves the current account in place.
            root.edit().putInt(KEY_ACCOUNT, accountId).commit()
        }
        val prefs = prefs(context)
        rollOverIfNewDay(prefs)
        val safeLimit = limitBytes.coerceAtLeast(0L)
        prefs.edit()
            .putString(KEY_PLAN_NAME, planName)
            .putLong(KEY_LIMIT, safeLimit)
            .putBoolean(
                KEY_LIMITED,
                safeLimit > 0L && prefs.getLong(KEY_USED, 0L) >= safeLimit,
            )
            .commit()
    }

    @Synchronized
    fun onConnectionClosed(context: Context) {
        activeConnections = (activeConnections - 1).coerceAtLeast(0)
        if (baselineBytes >= 0L) {
            // Moving the baseline keeps bytes sent during the closed connection from being charged
            // on the next refresh.
            baselineBytes = currentUidBytes()
        }
    }

    @Synchronized
    fun refresh(context: Context): VpnTrafficSnapshot {
        val prefs = prefs(context)
        rollOverIfNewDay(prefs)
        if (baselineBytes < 0L) {
            return readSnapshot(context)
        }
        val current = currentUidBytes()
        // For example, a baseline of 1000 and a current value of 1500 charge 500 bytes. If the
        // counter drops below the baseline, nothing is charged and the baseline restarts from the
        // new value.
        val delta = if (activeConnections <= 0 && baselineBytes >= 0L && current >= baselineBytes) {
            current - baselineBytes
        } else {
            0L
        }
        baselineBytes = current
        if (delta > 0L) {
            val newUsed = prefs.getLong(KEY_USED, 0L).plusSaturated(delta.coerceAtLeast(0L))
            // The bytes also count as unsynced until a server response takes them off.
            val newUnsynced = prefs.getLong(KEY_UNSYNCED, 0L).plusSaturated(delta.coerceAtLeast(0L))
            val limit = prefs.getLong(KEY_LIMIT, 0L)
            prefs.edit()
                .putLong(KEY_USED, newUsed)
                .putLong(KEY_UNSYNCED, newUnsynced)
                .putBoolean(KEY_LIMITED, limit > 0L && newUsed >= limit)
                .commit()
        }
        return readSnapshot(context)
    }

    @Synchronized
    fun readSnapshot(context: Context): VpnTrafficSnapshot {
        val prefs = prefs(context)
        rollOverIfNewDay(prefs)
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).apply {
            timeZone = this@TrafficQuota.timeZone
        }.format(Date())
        return VpnTrafficSnapshot(
            date = prefs.getString(KEY_DATE, today).orEmpty(),
            usedBytes = prefs.getLong(KEY_USED, 0L),
            limitBytes = prefs.getLong(KEY_LIMIT, 0L),
            planName = prefs.getString(KEY_PLAN_NAME, "").orEmpty(),
            limited = prefs.getBoolean(KEY_LIMITED, false),
            unsyncedBytes = prefs.getLong(KEY_UNSYNCED, 0L),
            lastSyncedAt = prefs.getLong(KEY_LAST_SYNCED_AT, 0L),
            accountId = context.applicationContext
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_ACCOUNT, 0),
        )
    }
}
