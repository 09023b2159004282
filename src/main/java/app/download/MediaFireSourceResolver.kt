/*
 * Returns the normalised link as is unless it is a MediaFire link with a quick key but not a
 * MediaFire URL. Such links go to the one-argument resolveMediaFireLink on IO, then, if that
 * throws or is blank, to MediaFireResolver on the main thread.
 */
package app.download

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun resolveMediaFireLink(sourceUrl: String, context: Context): String {
    val source = LinkUtils.resolveDownloadUrl(sourceUrl)
        .takeIf(String::isNotBlank) ?: error("MediaFire 链接为空")
    if (!LinkUtils.isMediafireLink(source) || LinkUtils.parseQuickKey(source).isBlank()) {
        return source
    }
    if (LinkUtils.isMediafireUrl(source)) return source
    runCatching { withContext(Dispatchers.IO) { resolveMediaFireLink(source) } }
        .getOrNull()
        ?.takeIf { it.isNotBlank() }
        ?.let { return it }
    return withContext(Dispatchers.Main) { with(MediaFireResolver) { resolve(context, source) } }
}
