// Stands in for a game's save-manager provider (content://<gamePkg>.mssavemanager), keeping its Ren'Py slots in a folder.
package stubs.saves

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.Signature
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

class GameSaveProvider : ContentProvider() {
    private lateinit var authority: String
    private val packageName get() = authority.removeSuffix(".mssavemanager")
    private val saves get() = saveDir(context!!, packageName)
    private val operations = LinkedHashMap<String, Operation>()

    private class Operation(val id: String, val type: String, val slotId: String, val source: File?, val extras: Bundle) {
        var status = "QUEUED"
        var message = ""
    }

    override fun attachInfo(context: Context, info: ProviderInfo) {
        authority = info.authority
        super.attachInfo(context, info)
    }

    override fun onCreate() = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle = synchronized(this) {
        val args = extras ?: Bundle()
        when (method) {
            "get_bridge_info" -> bridgeInfo()
            "queue_import_slot" -> queue("import_slot", arg.orEmpty(), args)
            "queue_delete_slot" ->
                if (slotFile(arg.orEmpty()).exists()) queue("delete_slot", arg.orEmpty(), args)
                else result("SLOT_NOT_FOUND", "no slot $arg", null)
            "queue_restore_backup" -> queue("restore_backup", "", args)
            "get_operation_status" -> operations[arg]?.let { operation ->
                // The game reaches its next safe point between the manager's polls.
                if (operation.status == "QUEUED") perform(operation)
                result(operation.status, operation.message, operation)
            } ?: result("OPERATION_NOT_FOUND", "", null)
            else -> result("UNSUPPORTED", method, null)
        }
    }

    private fun bridgeInfo() = Bundle().apply {
        val info = context!!.packageManager.getPackageInfo(packageName, 0)
        putString("package_name", packageName)
        putString("authority", authority)
        putString("status", "OK")
        putInt("protocol_version", 2)
        putInt("rpy_protocol_version", 2)
        putBoolean("rpy_registered", true)
        putLong("registered_apk_version", info.longVersionCode)
        putLong("current_apk_version", info.longVersionCode)
        putBoolean("save_directory_ready", saves.isDirectory)
        putBoolean("game_foreground", false)
        putBoolean("game_activity_alive", packageName !in closed)
        putString("game_state", "main_menu")
        putString("game_name", info.applicationInfo?.loadLabel(context!!.packageManager)?.toString() ?: packageName)
        putString("game_version", info.versionName ?: "")
        putString("renpy_version", "8.3.4")
        putStringArray("capabilities", arrayOf("list_slots", "read_slot", "import_slot", "deferred_delete", "full_backup", "deferred_restore"))
    }

    // One queued operation at a time, as in the game; the passed source is copied at once, since
    // the manager releases it as soon as the call returns.
    private fun queue(type: String, slotId: String, extras: Bundle): Bundle {
        if (operations.values.any { it.status == "QUEUED" }) return result("BUSY", "", null)
        var source: File? = null
        if (type != "delete_slot") {
            val input = readSource(extras) ?: return result("PERMISSION_DENIED", "no readable source", null)
            source = File(context!!.cacheDir, "mssm-game/" + UUID.randomUUID()).apply { parentFile!!.mkdirs() }
            input.use { from -> source.outputStream().use { from.copyTo(it) } }
            val invalid = if (type == "import_slot") {
                if (slotId != "persistent" && !isZip(source)) "INVALID_SAVE" else null
            } else {
                val manifest = entry(source, "manifest.json")?.let { JSONObject(String(it)) }
                if (manifest?.optString("package_name") != packageName) "INVALID_BACKUP" else null
            }
            if (invalid != null) {
                source.delete()
                return result(invalid, "", null)
            }
        }
        val operation = Operation(UUID.randomUUID().toString(), type, slotId, source, Bundle(extras).apply { remove("source_fd") })
        operations[operation.id] = operation
        return result("QUEUED", "", operation)
    }

    private fun readSource(extras: Bundle): InputStream? {
        val descriptor = extras.getParcelable("source_fd", ParcelFileDescriptor::class.java)
        if (descriptor != null) return FileInputStream(descriptor.fileDescriptor)
        val uri = extras.getString("source_uri") ?: return null
        return context!!.contentResolver.openInputStream(Uri.parse(uri))
    }

    private fun perform(operation: Operation) {
        try {
            when (operation.type) {
                "import_slot" -> operation.source!!.copyTo(slotFile(operation.slotId), overwrite = true)
                "delete_slot" -> slotFile(operation.slotId).delete()
                "restore_backup" -> {
                    if (operation.extras.getBoolean("replace_all")) saves.listFiles()!!.forEach { it.delete() }
                    ZipInputStream(operation.source!!.inputStream()).use { zip ->
                        while (true) {
                            val entry = zip.nextEntry ?: break
                            val bytes = zip.readBytes()
                            if (entry.name.startsWith("slots/") && entry.name.endsWith(".save")) {
                                slotFile(entry.name.removePrefix("slots/").removeSuffix(".save")).writeBytes(bytes)
                            } else if (entry.name == "persistent" && operation.extras.getBoolean("restore_persistent")) {
                                slotFile("persistent").writeBytes(bytes)
                            }
                        }
                    }
                }
            }
            operation.status = "OK"
            context!!.contentResolver.notifyChange(slotsUri(), null)
            operation.message = mapOf("import_slot" to "存档已导入", "delete_slot" to "存档已删除")[operation.type] ?: "完整备份已恢复"
        } catch (error: Exception) {
            operation.status = "IO_ERROR"
            operation.message = error.toString()
        } finally {
            operation.source?.delete()
        }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(arrayOf("slot_id", "data_uri", "thumbnail_uri", "kind", "page", "position", "timestamp_ms", "size_bytes", "extra_info"))
        val files = saves.listFiles()!!.filter { it.name.endsWith(".save") || it.name == "persistent" }.sortedBy { it.name }
        for (file in files) {
            val slotId = file.name.removeSuffix(".save")
            val parts = slotId.split('-')
            val kind = when {
                slotId == "persistent" -> "persistent"
                parts[0] == "auto" || parts[0] == "quick" -> parts[0]
                else -> "manual"
            }
            val slotUri = slotsUri().buildUpon().appendPath(slotId)
            // Ren'Py keeps each slot's screenshot inside its save file.
            val thumbnail = entry(file, "screenshot.png")?.let { slotUri.build().buildUpon().appendPath("thumbnail").build() }
            cursor.addRow(arrayOf(
                slotId, slotUri.appendPath("data").build().toString(), thumbnail?.toString(), kind,
                if (kind == "manual") parts[0].toIntOrNull() else null, parts.getOrNull(1)?.toIntOrNull(),
                file.lastModified(), file.length(), if (kind == "persistent") "" else entry(file, "extra_info")?.let { String(it) } ?: "",
            ))
        }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = uri.pathSegments
        val file = when {
            path == listOf("v2", "backup") -> backupArchive()
            path.size == 4 && path[3] == "data" -> slotFile(path[2])
            path.size == 4 && path[3] == "thumbnail" -> File(context!!.cacheDir, "mssm-game/${path[2]}.png").apply {
                parentFile!!.mkdirs()
                writeBytes(entry(slotFile(path[2]), "screenshot.png") ?: throw FileNotFoundException(uri.toString()))
            }
            else -> throw FileNotFoundException(uri.toString())
        }
        if (!file.exists()) throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    private fun backupArchive(): File {
        val file = File(context!!.cacheDir, "mssm-game/backup-$packageName.zip").apply { parentFile!!.mkdirs() }
        val slots = saves.listFiles()!!.filter { it.name.endsWith(".save") }.sortedBy { it.name }
        ZipOutputStream(file.outputStream()).use { zip ->
            val manifest = JSONObject().put("schema", 1).put("protocol", 2).put("package_name", packageName)
                .put("game_id", packageName).put("slots", JSONArray(slots.map { it.name.removeSuffix(".save") }))
            zip.putNextEntry(ZipEntry("manifest.json"))
            zip.write(manifest.toString().toByteArray())
            for (slot in slots) {
                zip.putNextEntry(ZipEntry("slots/" + slot.name))
                zip.write(slot.readBytes())
            }
            val persistent = File(saves, "persistent")
            if (persistent.exists()) {
                zip.putNextEntry(ZipEntry("persistent"))
                zip.write(persistent.readBytes())
            }
        }
        return file
    }

    private fun result(status: String, message: String, operation: Operation?) = Bundle().apply {
        putString("status", status)
        putString("message", message)
        putString("operation_id", operation?.id ?: "")
        putString("operation_type", operation?.type ?: "")
        putString("slot_id", operation?.slotId ?: "")
    }

    private fun slotsUri() = Uri.parse("content://$authority/v2/slots")

    private fun slotFile(slotId: String) = File(saves, if (slotId == "persistent") slotId else "$slotId.save")

    private fun isZip(file: File) = runCatching { ZipInputStream(file.inputStream()).use { it.nextEntry != null } }.getOrDefault(false)

    private fun entry(file: File, name: String): ByteArray? = runCatching {
        ZipInputStream(file.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.firstOrNull { it.name == name }?.let { zip.readBytes() }
        }
    }.getOrNull()

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        // Games whose activity is not running (a test closes one, as the user or the system would).
        val closed = mutableSetOf<String>()

        // A Ren'Py save as the game writes it: a ZIP holding the screenshot and the save's note.
        fun renpySave(note: String): ByteArray = java.io.ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { zip ->
                zip.putNextEntry(ZipEntry("screenshot.png"))
                zip.write(byteArrayOf(-119, 80, 78, 71))
                zip.putNextEntry(ZipEntry("extra_info"))
                zip.write(note.toByteArray())
            }
        }.toByteArray()

        // The game's own save folder.
        fun saveDir(context: Context, packageName: String) = File(context.filesDir, "games/$packageName/saves").apply { mkdirs() }

        // Installs a game package signed like the app (which Robolectric leaves unsigned), with its
        // discovery service and this provider, as a device holding the game would have them.
        fun install(context: Context, packageName: String, label: String) {
            val packages = Shadows.shadowOf(context.packageManager)
            val own = packages.getInternalMutablePackageInfo(context.packageName)
            if (own.signatures == null) own.signatures = arrayOf(Signature("5a1f"))
            packages.installPackage(PackageInfo().apply {
                this.packageName = packageName
                versionName = "1.0"
                applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
                signatures = own.signatures
                providers = arrayOf(ProviderInfo().apply { this.packageName = packageName; authority = "$packageName.mssavemanager" })
            })
            val discover = ComponentName(packageName, "$packageName.SaveManagerService")
            packages.addServiceIfNotPresent(discover)
            packages.addIntentFilterForService(discover, IntentFilter("com.example.mssavemanager.action.DISCOVER"))
            val launcher = ComponentName(packageName, "$packageName.GameActivity")
            packages.addActivityIfNotPresent(launcher)
            packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            Robolectric.buildContentProvider(GameSaveProvider::class.java).create("$packageName.mssavemanager")
        }
    }
}
