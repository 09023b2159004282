package app.download

import android.view.ViewGroup
import android.webkit.WebView
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import org.json.JSONTokener

/** One of the Drive folder view's delayed reads ([index] is its place in the schedule); each runs the same scan. */
class ViewUpdateRunnable(
    private val finished: Ref.BooleanRef,
    private val webViewRef: Ref.ObjectRef<WebView>,
    private val url: String,
    private val continuation: CancellableContinuation<ResolvedDownloadFolder>,
    private val scope: CoroutineScope,
    private val root: ViewGroup,
    index: Int,
) : Runnable {
    override fun run() = DriveFileScraper.evaluateScanScript(continuation, scope, root, url, finished, webViewRef)
}

/** A script's result as evaluateJavascript hands it over (JSON): a string unquoted, null as blank. */
fun unquoteJsonString(value: String?): String = when {
    value == null || value == "null" -> ""
    value.startsWith("\"") -> runCatching { JSONTokener(value).nextValue() as? String }.getOrNull().orEmpty()
    else -> value
}

/** The file name a page shows for an entry: its last path part, without the page's " - Google Drive" title suffix. */
fun String.extractFileName(): String = trim().removeSuffix(" - Google Drive").substringAfterLast('/').trim()

/** The labels of a page's buttons and menus, which the page script may take for a name. */
fun String.isActionLabel(): Boolean = trim().lowercase(Locale.ROOT) in setOf(
    "download", "copy", "share", "size", "date", "name", "my drive", "google drive", "details", "detail",
    "详细信息", "信息", "打开方式", "更多操作", "more actions",
)

/** A name with one of the archive and installer extensions the folder view lists. */
fun String.isArchiveFileName(): Boolean =
    Regex("""\.(apk|apks|zip|rar|7z|exe|msi|dmg|pkg|ipa|tar|gz|bz2|xz|iso)$""", RegexOption.IGNORE_CASE).containsMatchIn(trim())
