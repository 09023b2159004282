package app.api

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.net.URLEncoder

/**
 * Without a base, an unparseable input throws IllegalArgumentException and becomes null; with a
 * base, input is resolved relative to it.
 */
fun tryParse(base: HttpUrl?, input: String): HttpUrl? {
    try {
        val builder = base?.newBuilder(input) ?: input.toHttpUrl().newBuilder()
        return builder.build()
    } catch (e: IllegalArgumentException) {
        return null
    }
}

suspend fun resolveOAuthRedirect(url: String, session: PatreonAuthClient): String {
    var current = url
    try {
        val parsed = tryParse(null, current)
        // A missing parameter or an unparseable URL reads as empty, so such a URL goes straight to
        // the redirect loop.
        val hasError = parsed?.queryParameter("error") ?: ""
        if (hasError.isNotBlank()) {
            val hasCode = parsed?.queryParameter("code") ?: ""
            if (hasCode.isBlank()) {
                val errorMessage = parsed?.queryParameter("error_description")?.takeIf(String::isNotBlank) ?: hasError
                // URLEncoder writes spaces as '+', so error_description "User denied" yields
                // message=User+denied; a blank description falls back to the error code.
                val encoded = URLEncoder.encode(errorMessage, "UTF-8")
                return "exampleapp://auth?status=error&message=$encoded"
            }
        }
        // Follows at most 8 redirects until the app's deep link is reached.
        for (redirectHops in 0 until 8) {
            val request = buildRequest(current, session)
            if (session.oauthState.isNotBlank()) request.header("X-Demoapp-OAuth-State", session.oauthState)
            if (session.appState.isNotBlank()) request.header("X-Demoapp-App-State", session.appState)
            // Redirects are not followed automatically, so each Location can be checked for the
            // deep link before another request is made.
            val response = session.noRedirectClient.newCall(request.build()).execute()
            response.use {
                val location = it.header("Location").orEmpty()
                // && binds before ||, so any code other than 300-303, 307 or 308, or a blank
                // Location, fails: 302 with a Location passes, while 304 fails.
                if (it.code !in listOf(307, 308) && it.code !in 300..303 || location.isBlank()) {
                    error(PatreonAuthClient.httpErrorMessage(it, "Patreon 回调未完成").toString())
                }
                if (location.startsWith("exampleapp://", ignoreCase = true)) return location
                // Resolve a relative Location against the request URL.
                val base = response.request.url
                val resolved = try {
                    base.newBuilder(location)
                } catch (e: IllegalArgumentException) {
                    null
                }
                // Falls back to the raw Location when it cannot be resolved against the request
                // URL.
                current = resolved?.build()?.toString() ?: location
            }
        }
        error("Patreon 回调跳转过多")
    } finally {
        // Clearing in finally means the states are sent for one resolution only, even when it
        // throws.
        session.oauthState = ""
        session.appState = ""
    }
}
