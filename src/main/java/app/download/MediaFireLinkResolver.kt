/*
 * Turns a MediaFire quick key into a direct download URL. parseQuickKey extracts the key, the
 * get_links API is queried through requestMediaFireApi, and a direct_download value, or else a
 * download value, is taken from whichever response shape arrives. Each failure surfaces as an
 * IllegalStateException thrown by check.
 */
package app.download

import android.net.Uri
import org.json.JSONArray
import org.json.JSONObject

fun resolveMediaFireLink(quickKey: String): String {
    val key = parseQuickKey(quickKey)
    check(key.isNotBlank()) { "无法识别 MediaFire 文件" }
    val info = requestMediaFireApi(
        "https://www.mediafire.com/api/1.5/file/get_links.php?quick_key=${Uri.encode(key)}&link_type=direct_download&response_format=json"
    )
    // links may be an array, a single object or absent. In an array, the first object that yields
    // a non-blank value wins, with direct_download preferred over download.
    val url = when (val links = info.opt("links")) {
        is JSONArray -> {
            var picked = ""
            for (i in 0 until links.length()) {
                val link = links.optJSONObject(i) ?: continue
                picked = link.optString("direct_download").takeIf { it.isNotBlank() }
                    ?: link.optString("download")
                if (picked.isNotBlank()) {
                    break
                }
            }
            picked
        }
        is JSONObject -> links.optString("direct_download").takeIf { it.isNotBlank() }
            ?: links.optString("download")
        else -> info.optString("direct_download").takeIf { it.isNotBlank() }
            ?: info.optString("download")
    }
    // The check rejects a URL that is blank, does not start with http in any letter case, or fails
    // isMediafireUrl.
    check(url.isNotBlank() && url.startsWith("http", true) && url.isMediafireUrl()) {
        "MediaFire 未返回直链"
    }
    return url
}
