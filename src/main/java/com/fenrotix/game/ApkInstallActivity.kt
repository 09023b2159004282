/*
 * Hands a prepared APK to the system package installer, or, in permission-only mode, just gets the
 * install-from-source permission. onCreate reads intent extras or saved state and starts the
 * preparation job when there is a source URI. onResume re-reads install access and calls
 * tryAutoContinue, so coming back from settings or from the installer moves the flow on.
 * tryAutoContinue opens settings once when the source permission is missing, and otherwise tries
 * the installer intents in order. The Compose state fields feed Ui, so each change redraws the
 * screen, and onSaveInstanceState keeps the flags and prepared URI across recreation.
 */
package com.fenrotix.game

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import app.download.ApkInstallAccess
import app.download.ApkInstallResultCallback
import app.download.ApkInstallScreen
import app.download.InstallBlocker
import app.download.PreparedApk
import app.download.runApkInstallJob
import app.install.installSettingsIntents
import app.install.readInstallAccess
import kotlinx.coroutines.launch

class ApkInstallActivity : ComponentActivity() {
    /**
     * When true, the next tryAutoContinue may open settings or the installer. It is cleared after
     * an installer hand-off or a permission-only success, and the retry button sets it again.
     */
    internal var autoContinue = false
    /**
     * Makes sure the settings screen opens automatically at most once, even across recreation. The
     * settings button in the UI ignores this flag.
     */
    private var permissionRequested = false
    /**
     * Not saved in the bundle, because onCreate reads it again from the intent each time.
     */
    private var permissionOnly = false

    /**
     * This placeholder is replaced by refreshInstallerState before the first frame is drawn.
     */
    private val installerState = mutableStateOf(
        ApkInstallAccess(sourceAllowed = false, advancedProtection = null, restrictedByPolicy = false)
    )
    internal val preparedApk = mutableStateOf<PreparedApk?>(null)
    internal val preparing = mutableStateOf(false)
    internal val installerActive = mutableStateOf(false)
    private val note = mutableStateOf("")
    internal val errorMessage = mutableStateOf("")

    /**
     * Both launchers are registered as fields, because registerForActivityResult must be called
     * before the activity reaches STARTED. Settings results and installer results each get their
     * own callback instance.
     */
    private val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ApkInstallResultCallback(this, 0),
    )

    private val installerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ApkInstallResultCallback(this, 1),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionOnly = intent.getBooleanExtra("permission_only", false)
        val finishWhenAllowed = intent.getBooleanExtra("finish_when_allowed", false)
        // Saved state wins over the intent. Otherwise the default is true unless the activity is
        // permission-only without finish_when_allowed: permission_only=true and
        // finish_when_allowed=false gives false, while permission_only=false gives true.
        autoContinue = savedInstanceState?.getBoolean("auto_continue") ?: (!permissionOnly || finishWhenAllowed)
        permissionRequested = savedInstanceState?.getBoolean("permission_requested") ?: false
        installerActive.value = savedInstanceState?.getBoolean("installer_active") ?: false
        setNote(savedInstanceState?.getString("note").orEmpty())
        // A saved prepared URI takes precedence over the intent extra.
        val sourceUri = savedInstanceState?.getString("prepared_uri")
            ?: intent.getStringExtra("apk_source")
        val title = savedInstanceState?.getString("prepared_name")
            ?: intent.getStringExtra("apk_display_name") ?: ""
        // Refreshed before setContent so the first frame shows the current blocker.
        refreshInstallerState()
        setContent { Ui(title) }
        if (permissionOnly) {
            tryAutoContinue()
        } else if (sourceUri.isNullOrBlank()) {
            errorMessage.value =
                "\u627e\u4e0d\u5230\u5f85\u5b89\u88c5\u6587\u4ef6\uff0c\u8bf7\u4ece\u4e0b\u8f7d\u4efb\u52a1\u91cd\u65b0\u6253\u5f00"
        } else {
            // Set before the job starts, so the onResume call that follows onCreate returns early
            // instead of acting without a prepared APK.
            preparing.value = true
            // lifecycleScope cancels this job when the activity is destroyed.
            lifecycleScope.launch {
                runApkInstallJob(this@ApkInstallActivity, sourceUri, title)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshInstallerState()
        tryAutoContinue()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("auto_continue", autoContinue)
        outState.putBoolean("permission_requested", permissionRequested)
        outState.putBoolean("installer_active", installerActive.value)
        outState.putString("note", note.value)
        preparedApk.value?.let {
            outState.putString("prepared_uri", it.uri.toString())
            outState.putString("prepared_name", it.displayName)
        }
    }

    @Suppress("DEPRECATION")
    internal fun tryAutoContinue() {
        // Nothing happens while preparation runs or while an installer hand-off is still pending.
        if (!autoContinue || preparing.value || installerActive.value) return
        // In install mode there is nothing to hand off until preparedApk has been set.
        if (!permissionOnly && preparedApk.value == null) return

        // Re-read here because access may have changed since onResume, for example when the retry
        // button calls this method.
        refreshInstallerState()
        when (installerState.value.status) {
            InstallBlocker.SourcePermission -> {
                if (!permissionRequested) {
                    permissionRequested = true
                    launchSettings(installSettingsIntents(this))
                }
            }

            InstallBlocker.None -> {
                if (permissionOnly) {
                    autoContinue = false
                    setResult(RESULT_OK)
                    finish()
                    return
                }
                val prepared = preparedApk.value ?: return
                val uri = prepared.uri
                errorMessage.value = ""
                // Cleared before launching, so the onResume that runs when the installer returns
                // does not launch it a second time.
                autoContinue = false
                // ACTION_VIEW is tried first and ACTION_INSTALL_PACKAGE is the fallback.
                // setDataAndType adds the APK MIME type to the URI, and the read-grant flag,
                // EXTRA_RETURN_RESULT and ClipData are added to each intent.
                val intents = listOf(
                    Intent(Intent.ACTION_VIEW, uri),
                    Intent(Intent.ACTION_INSTALL_PACKAGE, uri),
                ).map { baseIntent ->
                    baseIntent
                        .setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .putExtra(Intent.EXTRA_RETURN_RESULT, true)
                        .apply { clipData = ClipData.newRawUri("apk", uri) }
                }
                var opened = false
                for (candidate in intents) {
                    try {
                        // The URI is also granted directly to the resolved package, and a failure
                        // there is ignored. If no activity resolves, the launch is still
                        // attempted.
                        candidate.resolveActivity(packageManager)?.packageName?.let { pkg ->
                            runCatching {
                                grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            }
                        }
                        // Set before the launch so that a throwing launch can be rolled back in
                        // the catch below.
                        installerActive.value = true
                        installerLauncher.launch(candidate)
                        opened = true
                        setNote(
                            "\u5df2\u6253\u5f00\u7cfb\u7edf\u5b89\u88c5\u754c\u9762\uff0c\u8bf7\u5728\u7cfb\u7edf\u9875\u9762\u5b8c\u6210\u5b89\u88c5"
                        )
                        // Stops after the first intent that launches without throwing.
                        break
                    } catch (error: RuntimeException) {
                        installerActive.value = false
                        Log.w("FenrotixApkInstall", "Installer hand-off failed", error)
                    }
                }
                // autoContinue is already false here, so only the retry button starts another
                // attempt.
                if (!opened) {
                    errorMessage.value =
                        "\u7cfb\u7edf\u672a\u5141\u8bb8\u6253\u5f00\u5b89\u88c5\u5668\u3002\u6587\u4ef6\u5df2\u4fdd\u7559\uff0c\u8bf7\u68c0\u67e5\u5b89\u88c5\u6765\u6e90\u548c\u7cfb\u7edf\u5b89\u5168\u8bbe\u7f6e\u540e\u91cd\u8bd5\u3002"
                }
            }
            else -> Unit
        }
    }

    /**
     * Tries each settings intent in order and stops at the first one that launches without
     * throwing. If every launch throws, or the list is empty, a note is shown instead.
     */
    private fun launchSettings(intents: List<Intent>) {
        for (intent in intents) {
            try {
                settingsLauncher.launch(intent)
                return
            } catch (_: RuntimeException) {
            }
        }
        setNote(
            "\u65e0\u6cd5\u76f4\u63a5\u6253\u5f00\u8bbe\u7f6e\uff0c\u8bf7\u624b\u52a8\u8fdb\u5165\u7cfb\u7edf\u8bbe\u7f6e\u5e76\u641c\u7d22\u201c\u5b89\u88c5\u672a\u77e5\u5e94\u7528\u201d\u6216\u201c\u5b89\u88c5\u5176\u4ed6\u5e94\u7528\u201d"
        )
    }

    @Composable
    private fun Ui(displayName: String) {
        // Reading the state values here makes Compose recompose whenever any of them changes.
        ApkInstallScreen(
            displayName = displayName,
            blocker = installerState.value.status,
            preparing = preparing.value,
            installerActive = installerActive.value,
            permissionOnly = permissionOnly,
            errorMessage = errorMessage.value,
            note = note.value,
            onOpenSettings = { launchSettings(installSettingsIntents(this)) },
            // The retry button asks for a new hand-off: the last one cleared autoContinue.
            onInstall = {
                autoContinue = true
                tryAutoContinue()
            },
            onOpenBrowser = { url -> openBrowser(url) },
            onCancel = ::finish,
        )
    }

    /**
     * startActivity throws when no app handles the URL, and that failure becomes a note instead of
     * a crash.
     */
    private fun openBrowser(url: String) {
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }.onFailure {
            setNote("无法打开浏览器，请在系统设置中查看安装限制")
        }
    }

    /**
     * Called from onCreate, onResume and each tryAutoContinue, so decisions always use current
     * access.
     */
    internal fun refreshInstallerState() {
        installerState.value = readInstallAccess(this)
    }

    internal fun setNote(value: String) {
        note.value = value
    }
}
