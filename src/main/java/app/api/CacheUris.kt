package app.api

import android.net.Uri

object CacheUris {
    // The slot table of a game's save-manager provider; the v2 paths sit beside v2/backup.
    fun forAuthority(authority: String): Uri = Uri.parse("content://$authority/v2/slots")
}
