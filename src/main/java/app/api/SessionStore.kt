/*
 * Keeps the auth token in EncryptedSharedPreferences protected by an AES-256-GCM master key. If
 * building the encrypted store throws, it uses a separate private plain SharedPreferences file
 * instead. A Session held in the companion object is shared by all instances and takes priority
 * over the stored token when it is set.
 */
package app.api

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class SessionStore(context: Context) {
    val prefs: SharedPreferences = runCatching {
        val mainKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "fenrotix_auth",
            mainKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }.getOrElse {
        context.getSharedPreferences("fenrotix_auth_fallback", Context.MODE_PRIVATE)
    }

    /**
     * A cached session wins, so the stored token is read only when cachedSession is null.
     */
    fun getToken(): String {
        val s = cachedSession
        return if (s != null) s.token else prefs.getString("token", "").orEmpty()
    }

    /**
     * This checks only prefs, not cachedSession, so it can return false while getToken returns a
     * cached token.
     */
    fun hasToken(): Boolean = !prefs.getString("token", "").isNullOrBlank()

    /**
     * This clears the shared cache and removes the token and two membership keys; apply writes to
     * disk asynchronously.
     */
    fun clearSession() {
        cachedSession = null
        prefs.edit()
            .remove("token")
            .remove("membership_access")
            .remove("membership_expire_at")
            .apply()
    }

    companion object {
        @Volatile
        var cachedSession: Session? = null
    }
}
