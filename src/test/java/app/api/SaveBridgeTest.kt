/*
 * Tests the save bridge between the app and an installed game, using the GameSaveProvider stub
 * installed for pkg before each test and a second package signed with a different key. Tests write
 * save files straight into the stub's save folder, then go through the app's loaders, exporters
 * and importers. Operations that change saves come back queued; poll runs slotOperation on them to
 * the end and returns the final status message and slot list. Backups are ZIPs holding
 * manifest.json and slots/ entries, and restoring another game's backup has to fail without
 * leaving anything in the inbound cache folder.
 */
package app.api

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import app.download.AppConstants
import app.download.ArchiveImporter
import app.download.BackupExporter
import app.download.InstalledGame
import app.download.LaunchRunnable
import app.download.SaveImportDialogState
import app.download.restoreBackupWrapper
import app.download.slotOperation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.saves.GameSaveProvider
import stubs.saves.GameSaveProvider.Companion.renpySave
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class SaveBridgeTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val pkg = "com.example.lovestory"
    private val game = InstalledGame(pkg, "Love Story", null, 0L, true)
    /**
     * A getter, so the folder is looked up on each use, after install has set it up.
     */
    private val saves get() = GameSaveProvider.saveDir(context, pkg)

    @Before
    fun installGame() {
        // FileProvider caches its roots per authority, and each test has a new cache folder.
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        GameSaveProvider.install(context, pkg, "Love Story")
        // The same game package name scheme, signed by someone else.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.othersigner"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.othersigner" }
            // The signature differs from the installed game's, which is what makes bridgeInfo
            // refuse this package.
            signatures = arrayOf(Signature("c3d4"))
        })
    }

    // Runs the snapshot apply notice Compose posted for this test's state writes before Robolectric drops it
    @After
    fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    @Suppress("UNCHECKED_CAST")
    private fun bridgeInfo(packageName: String) = runBlocking {
        (BridgeInfoLoader(context, null, packageName) as suspend CoroutineScope.() -> SaveBridgeInfo).invoke(this)
    }

    // What the UI does after a queued operation: poll it to its end.
    private fun poll(operation: SaveOperationResult): Pair<String?, List<SaveSlot>> = runBlocking {
        val status = mutableStateOf<String?>(null)
        val slots = mutableStateOf<List<SaveSlot>>(emptyList())
        // The selection state holds only the operation's own slot id.
        slotOperation(mutableStateOf(operation), context, game, status, slots, mutableStateOf(setOf(operation.slotId)))
        // The states are read after slotOperation has returned, so they hold the final result.
        status.value to slots.value
    }

    @Test
    fun installedGamesAndBridgeInfo() {
        val games = AppConstants.listModApps(context)
        assertEquals(listOf(pkg), games.map { it.packageName })
        assertTrue(games.single().saveManagementSupported)

        val info = bridgeInfo(pkg)
        assertTrue(info.isReady)
        assertTrue(info.capabilities.containsAll(listOf("full_backup", "deferred_restore")))

        val refused = runCatching { bridgeInfo("com.example.othersigner") }.exceptionOrNull()
        // A package with a foreign signature is refused with a SecurityException, not with a
        // not-ready info.
        assertTrue(refused is SecurityException)
    }

    @Test
    fun slotsListedExportedAndDeleted() = runBlocking {
        val save = renpySave("第一章")
        File(saves, "2-5.save").writeBytes(save)
        File(saves, "auto-1.save").writeBytes(renpySave("auto"))
        // A file without the .save suffix is still listed, as the persistent kind.
        File(saves, "persistent").writeBytes(byteArrayOf(1, 2, 3))
        // The reload that the slot table's change observer runs.
        val loaded = mutableStateOf<List<SaveSlot>?>(null)
        LaunchRunnable(this, loaded, mutableStateOf(null), context, game).run()
        // LaunchRunnable launches into this scope, so the test waits for those children before it
        // reads loaded.
        coroutineContext.job.children.toList().joinAll()
        val slots = loaded.value!!.associateBy { it.slotId }
        assertEquals(setOf("2-5", "auto-1", "persistent"), slots.keys)
        val manual = slots.getValue("2-5")
        // The name "2-5" parses as page 2, position 5, and extraInfo is the text that was passed
        // to renpySave.
        assertEquals(listOf("manual", 2, 5, save.size.toLong(), "第一章"), listOf(manual.kind, manual.page, manual.position, manual.sizeBytes, manual.extraInfo))
        // An auto slot has no page; its number becomes the position.
        assertEquals(listOf("auto", null, 1), slots.getValue("auto-1").let { listOf(it.kind, it.page, it.position) })
        assertEquals(listOf("persistent", 3L), slots.getValue("persistent").let { listOf(it.kind, it.sizeBytes) })
        // The thumbnail URI is opened through the content resolver, and only its first four bytes
        // are compared.
        assertArrayEquals(byteArrayOf(-119, 80, 78, 71), context.contentResolver.openInputStream(manual.thumbnailUri!!)!!.use { it.readBytes() })

        // Export to Downloads keeps the bytes.
        val exported = copyToDownloads(context, manual.dataUri, "2-5.save", "application/octet-stream")
        assertArrayEquals(save, context.contentResolver.openInputStream(exported)!!.use { it.readBytes() })

        // A delete is queued, then done at the game's next safe point.
        val queued = deleteSlotJob(context, pkg, "auto-1")
        assertTrue(queued.isQueued)
        // While the delete of auto-1 is still pending, a second delete on the same game gets BUSY
        // instead of being queued.
        assertEquals("BUSY", deleteSlotJob(context, pkg, "2-5").status)
        val (message, after) = poll(queued)
        assertEquals("存档已删除", message)
        // After polling, auto-1 is gone and the other two slots remain.
        assertEquals(listOf("2-5", "persistent"), after.map { it.slotId })
    }

    @Test
    fun saveImportedIntoChosenSlot() = runBlocking {
        val save = renpySave("imported")
        val picked = File(context.cacheDir, "picked.save").apply { writeBytes(save) }
        val dialog = mutableStateOf<SaveImportDialogState?>(null)
        val status = mutableStateOf<SaveOperationResult?>(null)
        // The picked file is imported into slot 3-4; the queued result is written to status and
        // the user message goes to dialog.
        ArchiveImporter(Uri.fromFile(picked), "3-4", mutableStateOf(false), dialog, context, game, mutableStateOf(emptyList()), status).run()
        assertEquals("导入成功。请返回游戏，并重新打开存档界面查看。", dialog.value!!.message)
        val (_, slots) = poll(status.value!!)
        val slot = slots.single()
        assertEquals(listOf("3-4", 3, 4), listOf(slot.slotId, slot.page, slot.position))
        assertArrayEquals(save, File(saves, "3-4.save").readBytes())
        // A slot name that could leave the save folder never reaches the game.
        assertTrue(runCatching { SaveManager.importSave(context, Uri.fromFile(picked), "../3-4", pkg) }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun backupExportedAndRestoredReplacingAll() = runBlocking {
        File(saves, "1-1.save").writeBytes(renpySave("one"))
        File(saves, "1-2.save").writeBytes(renpySave("two"))
        val zip = File(context.cacheDir, "backup.zip")
        val message = mutableStateOf("")
        // The backup is taken while the folder holds 1-1 and 1-2.
        BackupExporter(mutableStateOf(false), context, game, Uri.fromFile(zip), message).export()
        assertEquals("完整备份已导出为 ZIP", message.value)

        // The saves are changed after the backup, so a full restore has to bring 1-2 back and
        // remove 9-9.
        File(saves, "1-2.save").delete()
        File(saves, "9-9.save").writeBytes(renpySave("later"))
        val pending = mutableStateOf<SaveOperationResult?>(null)
        // The restore is given the game's current bridge info, loaded the same way as in the first
        // test.
        val info = mutableStateOf<SaveBridgeInfo?>(bridgeInfo(pkg))
        restoreBackupWrapper(mutableStateOf(false), context, game, Uri.fromFile(zip), mutableStateOf(true), mutableStateOf(false),
            info, pending, message, mutableStateOf(null)).invoke(this)
        assertEquals("完整恢复已排队，请切回游戏，系统会在下一个安全点执行。", message.value)
        val (_, slots) = poll(pending.value!!)
        // The restore replaced everything: 9-9 is gone and 1-2 is back.
        assertEquals(listOf("1-1", "1-2"), slots.map { it.slotId })
    }

    @Test
    fun backupOfAnotherGameRefused() = runBlocking {
        val zip = File(context.cacheDir, "other.zip")
        // The manifest names a different package than pkg, which the restore has to refuse.
        ZipOutputStream(zip.outputStream()).use { out ->
            val manifest = JSONObject().put("schema", 1).put("protocol", 2).put("package_name", "com.example.other")
                .put("game_id", "com.example.other").put("slots", org.json.JSONArray(listOf("1-1")))
            out.putNextEntry(ZipEntry("manifest.json"))
            out.write(manifest.toString().toByteArray())
            out.putNextEntry(ZipEntry("slots/1-1.save"))
            out.write(renpySave("x"))
        }
        // This overload of restoreBackupWrapper takes the target package directly and throws
        // rather than writing to a message state.
        val error = runCatching { restoreBackupWrapper(context, Uri.fromFile(zip), pkg, true, false) }.exceptionOrNull()
        assertEquals("备份不属于当前游戏", error?.message)
        // The refusal comes before anything is staged, so the inbound folder stays empty.
        assertFalse(File(context.cacheDir, "mssm/inbound").listFiles()!!.any())
    }
}
