/*
 * Takes the string a WebView callback hands back and turns it into a result for a suspended
 * caller, with an integer kind choosing the parsing. Kind 0 reads a JSON array of Gofile entries
 * into a ResolvedDownloadFolder and finishes through GofileScraper.completeScrape. Kind 1 reads a
 * JSON object about an update page into UpdateInfo and finishes through completeExtraction. Both
 * pass along the shared BooleanRef, continuation, WebView holder and container. A result that
 * yields nothing usable does not complete the continuation from here.
 */
package app.download

import android.net.Uri
import android.os.Handler
import android.view.ViewGroup
import android.webkit.ValueCallback
import app.download.MediaFireResolver.completeExtraction
import android.webkit.WebView
import app.download.AppConstants.detectFileType
import app.download.AppConstants.parseUpdateInfo
import kotlinx.coroutines.CancellableContinuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

class WebResultCallback private constructor(
    kind: Int,
    host: Ref.BooleanRef,
    dispatcher: CancellableContinuation<*>,
    resultRef: Ref.ObjectRef<*>,
    container: ViewGroup,
    source: Any?,
    extra: Any?
) : ValueCallback<String> {
    /**
     * Kind 0: source is the page address, used as the fallback link and recorded on the folder and
     * every entry. The blankness of extra picks the status text.
     */
    constructor(
        dispatcher: CancellableContinuation<ResolvedDownloadFolder>,
        scope: CoroutineScope,
        container: ViewGroup,
        source: String,
        extra: String,
        result: Ref.BooleanRef,
        resultRef: Ref.ObjectRef<WebView>,
    ) : this(0, result, dispatcher, resultRef, container, source, extra)

    /**
     * Kind 1: source holds the Handler handed to completeExtraction, and extra is the holder that
     * receives the parse error text.
     */
    constructor(
        dispatcher: CancellableContinuation<*>,
        scope: CoroutineScope,
        handler: Handler,
        container: ViewGroup,
        host: Ref.BooleanRef,
        resultRef: Ref.ObjectRef<*>,
        extra: Ref.ObjectRef<*>,
    ) : this(1, host, dispatcher, resultRef, container, handler, extra)

    override fun onReceiveValue(value: String) {
        when (kind) {
            0 -> {onFileListReceived(value as String)}
            else -> {
                onUpdatePageReceived(value as String)
            }
        }
    }

    fun onFileListReceived(value: String) {
        val typedSource: String = source as String
        val typedExtra: String = extra as String
        // The value is unquoted as a JSON string before parsing; a blank result skips parsing and
        // yields no files.
        val wasJsonEncodedStringDirectly: String = unquoteJsonString(value)
        val files: List<ParsedDownloadEntry>
        if (!wasJsonEncodedStringDirectly.isBlank()) {
            // Any parse error, such as a value that is not a JSON array, empties the whole list
            // rather than keeping the entries read so far.
            files = runCatching {
                val array: JSONArray = JSONArray(wasJsonEncodedStringDirectly)
                val parsed: MutableList<ParsedDownloadEntry> = mutableListOf()
                val length: Int = array.length()
                var index: Int = 0
                while (index < length) {
                    val item: JSONObject? = array.optJSONObject(index)
                    if (item != null) {
                        val name: String = item.optString("name").trim()
                        if (!name.isBlank()) {
                            val isFolder: Boolean = item.optBoolean("folder", false)
                            val id: String = item.optString("id").trim()
                            // This local source shadows the source property, so the page address
                            // is read through typedSource.
                            var source: String = item.optString("url").trim()
                            if (!source.isBlank() && !isFolder && source.isGofileDownloadLink()) {
                                source = Uri.Builder().scheme("sampleapp-gofile").authority("download").appendQueryParameter("id" , id).appendQueryParameter("name" , name).appendQueryParameter("direct" , source).appendQueryParameter("source" , typedSource).build().toString()
                            } else if (source.isBlank()) {
                                // With no link, a folder with an id points to its gofile.io/d/id
                                // page; a file, or a folder without an id, falls back to the page
                                // address.
                                source = if (isFolder && id.isNotBlank()) "https://gofile.io/d/$id" else typedSource
                            }
                            // Entries are keyed by name, final link and id joined through
                            // joinWithPipe. Below, a later entry with the same key is dropped and
                            // the first one is kept.
                            val key: String = joinWithPipe(name , source , id)
                            val type: ItemType = if (isFolder) ItemType.Folder else ItemType.File
                            val sizeBytes: Long = parseSize(item.optString("size"))
                            val fileType: String = if (isFolder) {
                                "gofile-folder"
                            } else {
                                detectFileType(name , source)
                            }
                            val entry: ParsedDownloadEntry = ParsedDownloadEntry(key , id , name , source , type , sizeBytes , fileType , typedSource)
                            parsed.add(entry)
                        }
                    }
                    index += 1
                }
                val deduped: MutableSet<String> = HashSet()
                val distinct: MutableList<ParsedDownloadEntry> = ArrayList()
                for (entry in parsed) {
                    if (deduped.add(entry.key)) {
                        distinct.add(entry)
                    }
                }
                distinct as List<ParsedDownloadEntry>
            }.getOrNull() ?: emptyList()
        } else {
            files = emptyList()
        }
        // An empty list completes nothing here.
        if (files.isNotEmpty()) {
            val kind: String
            if (typedExtra.isBlank()) {
                kind = "已从 Gofile 页面读取文件列表"
            } else {
                kind = "已从页面读取文件列表；直链可能需要在 Gofile 页面内继续确认"
            }
            GofileScraper.completeScrape(host, dispatcher as CancellableContinuation<ResolvedDownloadFolder>, container, resultRef as Ref.ObjectRef<WebView>, Result.success(ResolvedDownloadFolder("Gofile 文件", typedSource, kind, files)))
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun onUpdatePageReceived(value: String) {
        // On failure, the error message or a fallback text is stored in the extra holder and the
        // continuation is left untouched; only a successful parse calls completeExtraction.
        runCatching {
            val json: String = unquoteJsonString(value)
            val payload: JSONObject = JSONObject(json)
            // A blank url field falls back to the fixed update-page address.
            val parseUpdateInfo: UpdateInfo = parseUpdateInfo(payload.optString("text"), payload.optString("html"), payload.optString("url").ifBlank { "https://game.sampleapp.example/?id=348" })
            parseUpdateInfo
        } .onSuccess { updates: UpdateInfo ->
            completeExtraction(host, dispatcher, source as Handler, resultRef, container, Result.success(updates))
        }.onFailure { throwable: Throwable ->
            (extra as Ref.ObjectRef<String>).element = throwable.message.orEmpty().ifBlank { "更新页面解析失败" }
        }
    }

    val kind: Int = kind
    val host: Ref.BooleanRef = host
    val dispatcher: CancellableContinuation<*> = dispatcher
    val resultRef: Ref.ObjectRef<*> = resultRef
    val container: ViewGroup = container
    val source: Any? = source
    val extra: Any? = extra
}
