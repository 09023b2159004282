/*
 * Stages files for a game's save-manager content provider, checks backup archives, calls that
 * provider and turns its replies into user-facing text. A picked document is copied into the cache
 * by copyUriToCache, optionally checked by verifyBackupArchive, passed to the game by
 * callWithSourceFile and removed by releaseSourceFile once the call returns. Every call reaches
 * the game through callProvider at the authority formed by the package name plus ".mssavemanager".
 * Provider failures that mean the game is not reachable become one offline message, which
 * isGameOfflineError and errorMessage then recognise. The mutexes map is the only shared state and
 * serialises work per slot id.
 */
package app.api

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import java.util.zip.ZipInputStream

internal object SaveManager {
    /**
     * User-facing text telling the user to start the game and reach its main screen. It is also a
     * marker: callProvider throws it and isGameOfflineError matches it exactly.
     */
    private const val GAME_OFFLINE_MESSAGE =
        "游戏当前不在线。请先启动游戏进入主界面，可保持前台或切到后台，然后返回重试。"

    /**
     * Holds one mutex per slot id for withSlotLock. Entries are never removed, so the map grows by
     * one for each distinct slot id used.
     */
    private val mutexes = ConcurrentHashMap<String, Mutex>()

    // Hands the staged file to the game both as a readable content Uri and as an open descriptor.
    suspend fun callWithSourceFile(
        context: Context,
        packageName: String,
        method: String,
        slotId: String?,
        source: StagedFile,
        extras: Bundle
    ): SaveOperationResult {
        // The read grant stays in place after the call returns; releaseSourceFile revokes it, so
        // callers must pair the two.
        context.grantUriPermission(packageName, source.uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        extras.putString("source_uri", source.uri.toString())
        val descriptor = ParcelFileDescriptor.open(source.file, ParcelFileDescriptor.MODE_READ_ONLY)
        try {
            extras.putParcelable("source_fd", descriptor)
            return callProvider(context, packageName, method, slotId, extras)
        } finally {
            // The descriptor is closed below, and removing it first keeps the caller's Bundle from
            // holding a closed descriptor if it is reused.
            extras.remove("source_fd")
            descriptor.close()
        }
    }

    @JvmStatic
    fun copyStream(input: InputStream, output: OutputStream) {
        // Both streams are closed when this returns, including on failure, and data moves in 64
        // KiB chunks.
        input.use { source ->
            output.use { target -> source.copyTo(target, 65536) }
        }
    }

    fun releaseSourceFile(context: Context, source: StagedFile) {
        // The temporary file is deleted before the grant is revoked, and a failed revoke is
        // ignored.
        source.file.delete()
        runCatching { context.revokeUriPermission(source.uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
    }

    // Copies the picked document into the cache so it can be shared through the app's FileProvider.
    fun copyUriToCache(context: Context, uri: Uri, maxBytes: Long, extension: String): StagedFile {
        val directory = File(context.cacheDir, "mssm/inbound")
        directory.mkdirs()
        // Each import gets a unique "import-" file with the given extension as its suffix, so
        // parallel imports never share a file.
        val file = File.createTempFile("import-", extension, directory)
        try {
            val input = context.contentResolver.openInputStream(uri)
                ?: throw IllegalStateException("无法读取所选文件")
            val copied = input.use { source ->
                FileOutputStream(file).use { target ->
                    val buffer = ByteArray(65536)
                    var total = 0L
                    while (true) {
                        val read = source.read(buffer)
                        if (read < 0) break
                        total += read
                        // Counts actual bytes read rather than a declared size. With maxBytes at
                        // 5,242,880, the read that takes the total to 5,242,881 throws, and the
                        // message embeds the limit in whole mebibytes (5).
                        check(total <= maxBytes) { "" + maxBytes / 1048576 + "" }
                        target.write(buffer, 0, read)
                    }
                    // Flushes the copy to disk before the game is given a Uri to it.
                    target.fd.sync()
                    total
                }
            }
            // An empty source is rejected, so a zero-byte file is never staged.
            check(copied > 0L) { "" }
            // The authority must match the FileProvider declared by this app, and the file must
            // sit under one of its configured paths, or getUriForFile throws.
            val sourceUri = FileProvider.getUriForFile(context, context.packageName + ".mssm.source", file)
            return StagedFile(file, sourceUri)
        } catch (error: Throwable) {
            // Any failure, including the size and empty checks, removes the partial file before
            // the error propagates.
            file.delete()
            throw error
        }
    }

    // Checks a backup archive's layout, size limits and manifest before it is handed to the game.
    fun verifyBackupArchive(file: File, packageName: String) {
        // entryNames catches repeated paths, and slotIds collects the slot ids of the .save files
        // for comparison with the manifest.
        val entryNames = LinkedHashSet<String>()
        val slotIds = LinkedHashSet<String>()
        var manifestBytes: ByteArray? = null
        // The archive is read as a stream, so limits apply to decompressed bytes as they arrive
        // rather than to sizes claimed in entry headers.
        ZipInputStream(BufferedInputStream(FileInputStream(file), 8192)).use { zip ->
            var entryCount = 0
            var totalBytes = 0L
            while (true) {
                val entry = zip.nextEntry ?: break
                entryCount++
                if (entryCount > 2048) {
                    throw IllegalStateException("备份包含过多文件")
                }
                val name = entry.name
                // Rejects blank, absolute, backslash and colon-bearing paths before a name is used
                // to derive a slot id.
                val unsafe = name.isBlank() || name.startsWith('/') || name.contains('\\') ||
                    name.split(*charArrayOf()).any { it == ".." } || name.contains(':')
                check(!unsafe) { "" }
                if (!entryNames.add(name)) {
                    throw IllegalStateException("备份包含重复文件")
                }
                if (entry.isDirectory) {
                    // "slots/" is the only directory entry allowed, and it carries no data.
                    if (name != "slots/") {
                        throw IllegalStateException("备份包含不支持的目录")
                    }
                    zip.closeEntry()
                    continue
                }
                // Besides manifest.json and persistent, only direct children of slots/ ending in
                // ".save" are allowed. For example, "slots/a.save" gives slot "a", while
                // "slots/x/a.save" and "data.bin" throw.
                val slotId = if (name == "manifest.json" || name == "persistent") {
                    null
                } else {
                    if (!name.startsWith("slots/") || !name.endsWith(".save") ||
                        name.removePrefix("slots/").contains('/')
                    ) {
                        throw IllegalStateException("备份包含不支持的文件：$name")
                    }
                    name.removePrefix("slots/").removeSuffix(".save")
                }
                if (slotId != null) {
                    validateSlotId(slotId)
                    // Two entries that reduce to the same slot id are rejected.
                    check(slotIds.add(slotId)) { "" }
                }
                val buffer = ByteArray(65536)
                val manifest = if (name == "manifest.json") ByteArrayOutputStream() else null
                var entryBytes = 0L
                while (true) {
                    val read = zip.read(buffer)
                    if (read < 0) break
                    entryBytes += read
                    totalBytes += read
                    // Caps each entry at 256 MiB and the whole archive at 512 MiB of decompressed
                    // data.
                    if (entryBytes > 268435456L || totalBytes > 536870912L) {
                        throw IllegalStateException("备份解压内容过大")
                    }
                    if (manifest != null) {
                        // Only the manifest is kept in memory, so it has its own 2 MiB cap.
                        if (entryBytes > 2097152L) {
                            throw IllegalStateException("manifest.json 超过大小限制")
                        }
                        manifest.write(buffer, 0, read)
                    }
                }
                if (manifest != null) {
                    manifestBytes = manifest.toByteArray()
                }
                zip.closeEntry()
            }
        }
        val manifestText = manifestBytes?.let { bytes ->
            val action = CodingErrorAction.REPORT
            Charsets.UTF_8.newDecoder()
                .onMalformedInput(action)
                .onUnmappableCharacter(action)
                .decode(ByteBuffer.wrap(bytes))
                .toString()
        } ?: throw IllegalStateException("")
        // Text that is not a JSON object makes JSONObject throw.
        val manifest = JSONObject(manifestText)
        if (manifest.optInt("schema", -1) != 1 || manifest.optInt("protocol", -1) != 2) {
            throw IllegalStateException("不支持的备份版本")
        }
        // Both fields must equal the target package, so a backup from another game is refused.
        if (manifest.optString("package_name") != packageName || manifest.optString("game_id") != packageName) {
            throw IllegalStateException("备份不属于当前游戏")
        }
        val slots = manifest.optJSONArray("slots")
            ?: throw IllegalStateException("manifest.slots 无效")
        val declaredSlots = buildSet {
            for (index in 0 until slots.length()) {
                val slotId = slots.optString(index)
                validateSlotId(slotId)
                add(slotId)
            }
        }
        // Compared as sets, so order does not matter and a slot listed twice in the manifest
        // counts once. Every .save file must be listed, and every listed slot must have a file.
        if (declaredSlots != slotIds) {
            throw IllegalStateException("备份清单与存档文件不一致")
        }
    }

    fun callProvider(
        context: Context,
        packageName: String,
        method: String,
        slotId: String?,
        extras: Bundle?
    ): SaveOperationResult {
        val response = try {
            val resolver = context.contentResolver
            resolver.call(Uri.parse("content://" + packageName + ".mssavemanager"), method, slotId, extras)
        } catch (error: IllegalArgumentException) {
            // An unknown authority means the game's provider could not be resolved, so it is
            // reported with the offline message and the original error kept as the cause.
            if (error.message.orEmpty().contains("Unknown authority", ignoreCase = true)) {
                throw IllegalStateException(GAME_OFFLINE_MESSAGE, error)
            } else {
                throw error
            }
        } ?: return SaveOperationResult(
            "ERROR",
            "游戏没有返回操作结果",
            "",
            "",
            ""
        )
        // Missing keys become empty strings, and an empty status is what describeResult treats as
        // completed.
        val result = SaveOperationResult(
            response.getString("status") ?: "",
            response.getString("message") ?: "",
            response.getString("operation_id") ?: "",
            response.getString("operation_type") ?: "",
            response.getString("slot_id") ?: ""
        )
        // Success, queued and busy replies are expected outcomes, so only other statuses are
        // logged.
        if (result.status !in setOf("", "QUEUED", "BUSY")) {
            Log.w(
                "MSSaveManager",
                "$method failed with ${result.status}: ${result.message}",
            )
        }
        return result
    }

    fun discoverSaveManagers(context: Context): Set<String> {
        // Stopped packages are included so games that have not been launched since install can
        // still be found.
        val intent = Intent("com.example.mssavemanager.action.DISCOVER")
            .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        // From API 33 the flags-object overload is used, and older releases take the deprecated
        // int form.
        val resolveInfos = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.queryIntentServices(
                intent,
                PackageManager.ResolveInfoFlags.of(PackageManager.GET_META_DATA.toLong())
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA)
        }
        return resolveInfos
            .asSequence()
            .mapNotNull { resolved -> resolved.serviceInfo?.packageName }
            .filter { it.isNotBlank() }
            .filter { packageName -> hasSaveManagerProvider(context, packageName) }
            .toSet()
    }

    @JvmStatic
    fun hasSaveManagerProvider(context: Context, packageName: String): Boolean {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that exception is not caught here.
        val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(PackageManager.GET_PROVIDERS.toLong())
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS)
        }
        val authority = "$packageName.mssavemanager"
        // The provider must belong to the same package and list the authority formed from the
        // package name plus ".mssavemanager".
        return info.providers.orEmpty().any { provider ->
            provider.packageName == packageName &&
                provider.authority.orEmpty()
                    .split(*charArrayOf())
                    .contains(authority)
        }
    }

    /**
     * Walks the whole cause chain, so a wrapped "Unknown authority" error or the offline marker at
     * any depth counts as offline.
     */
    fun isGameOfflineError(error: Throwable): Boolean =
        generateSequence(error) { it.cause }.any { cause ->
            val message = cause.message.orEmpty()
            message.contains("Unknown authority", ignoreCase = true) ||
                cause.message == GAME_OFFLINE_MESSAGE
        }

    /**
     * An empty status means the game finished the operation and QUEUED means it will run later.
     * Both pick text by operation type, and other statuses map to fixed text.
     */
    fun describeResult(result: SaveOperationResult, success: String): String =
        when (result.status) {
            "" -> when (result.operationType) {
                "import_slot" ->
                    "存档已导入。请在游戏中重新 Load，或重启游戏后使用。"

                "restore_backup" ->
                    "完整备份已恢复。请在游戏中重新加载或重启游戏。"

                "delete_slot" -> "存档已删除。"
                else -> success
            }

            "QUEUED" -> when (result.operationType) {
                "import_slot" ->
                    "导入成功。请返回游戏，并重新打开存档界面查看。"

                "restore_backup" ->
                    "完整恢复已排队，请切回游戏，系统会在下一个安全点执行。"

                "delete_slot" ->
                    "删除已排队，请切回游戏，系统会在下一个安全点执行。"

                else -> "操作已排队，请切回游戏，系统会在下一个安全点执行。"
            }

            "BUSY" -> "该游戏已有一项存档操作等待执行，请先切回游戏完成它。"
            "INVALID_SAVE" -> "存档文件无效，请重新选择 .save 文件。"
            "INVALID_SLOT_ID" -> ""
            "SLOT_NOT_FOUND" -> "存档槽位不存在，列表可能已经变化，请刷新后重试。"
            "RPY_VERSION_MISMATCH" -> "游戏端存档协议版本不兼容，需要重新打包游戏。"
            "PERMISSION_DENIED" -> "游戏无法读取导入文件，请重新选择后重试。"
            "NOT_INITIALIZED" -> "游戏存档尚未完成登记，请先启动游戏进入主界面。"
            "IO_ERROR" -> ""
            "INVALID_BACKUP" -> "完整备份无效，请检查 ZIP 文件和目标游戏。"
            "OPERATION_NOT_FOUND" -> "找不到该操作，结果可能已经过期，请刷新后确认。"
            "UNSUPPORTED" -> "游戏端不支持此存档操作。"
            "GAME_OFFLINE" -> GAME_OFFLINE_MESSAGE
            else -> result.message.ifBlank {
                // Unknown statuses with no message fall back to the caller's success text combined
                // with the status.
                success + "" + (if (result.status.isBlank()) "" else result.status) + ""
            }
        }

    /**
     * The package lookup runs on the IO dispatcher and returns whether the provider is declared.
     */
    suspend fun run(context: Context, packageName: String) = withContext(Dispatchers.IO) {
        hasSaveManagerProvider(context, packageName)
    }

    suspend fun fetchSlots(context: Context, packageName: String): List<SaveSlot> =
        loadCacheEntries(context, "$packageName.mssavemanager")

    suspend fun fetchOperationStatus(context: Context, operationId: String, gameId: String): SaveOperationResult =
        operationStatusFetcher(context, gameId, operationId)

    suspend fun importSave(context: Context, uri: Uri, slotId: String, packageName: String): SaveOperationResult =
        importSlotTask(context, uri, packageName, slotId)

    fun errorMessage(fallback: String, error: Throwable): String {
        val causes = generateSequence(error) { it.cause }.toList()
        if (isGameOfflineError(error)) {
            return GAME_OFFLINE_MESSAGE
        }
        // Also treats any cause whose message mentions GAME_OFFLINE as offline, such as a status
        // string passed through as error text.
        if (causes.any { cause -> cause.message.orEmpty().contains("GAME_OFFLINE", ignoreCase = true) }) {
            return GAME_OFFLINE_MESSAGE
        }
        val message = error.message.orEmpty()
        // Only the outermost message is used, and the fallback is used when that message is blank.
        return if (!message.isBlank()) message else fallback
    }

    fun validateSlotId(slotId: String) {
        // For example, "slot_1.a" passes, while ".hidden", "a..b", "a/b" and an empty string throw
        // IllegalArgumentException.
        require(
            slotId.length in 1..160 &&
                Pattern.compile("[A-Za-z0-9._-]+").matcher(slotId).matches() &&
                !slotId.startsWith('.') &&
                !slotId.contains("..")
        ) {
            "槽位名只能包含字母、数字、点、下划线和短横线"
        }
    }

    suspend fun <T> withSlotLock(slotId: String, block: suspend () -> T): T {
        // getOrPut on the concurrent map keeps one mutex per slot even under races. The mutex is
        // not reentrant, so calling withSlotLock again for the same slot inside block suspends
        // forever.
        val mutex = mutexes.getOrPut(slotId) { Mutex() }
        return mutex.withLock { block() }
    }
}
