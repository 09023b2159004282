/*
 * Holds cookies in an in-memory list guarded by the object's lock. Saving replaces cookies that
 * share name, domain and path. Loading first drops expired cookies, then returns those matching
 * the URL.
 */
package app.api

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class PersistentCookieJar : CookieJar {
    @JvmField
    val cookies: ArrayList<Cookie> = ArrayList()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // Drop stored cookies that are replaced by the new ones
        this.cookies.removeAll { old ->
            cookies.any { it.name == old.name && it.domain == old.domain && it.path == old.path }
        }
        this.cookies.addAll(cookies)
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val currentTime = System.currentTimeMillis()
        // Expired entries are purged only here, when a request loads cookies.
        cookies.removeAll { it.expiresAt < currentTime }
        return cookies.filter { it.matches(url) }
    }
}
