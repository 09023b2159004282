package app.install

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.UserManager
import android.provider.Settings
import app.download.ApkInstallAccess

/**
 * Reads whether this app may hand APKs to the installer. Advanced Protection has no public query
 * below Android 16, so it stays unknown (null) here.
 */
fun readInstallAccess(context: Context): ApkInstallAccess {
    val sourceAllowed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.packageManager.canRequestPackageInstalls()
    } else {
        @Suppress("DEPRECATION")
        Settings.Secure.getInt(context.contentResolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1
    }
    val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
    val restrictions = buildList {
        add(UserManager.DISALLOW_INSTALL_APPS)
        add(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) add(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES_GLOBALLY)
    }
    return ApkInstallAccess(
        sourceAllowed = sourceAllowed,
        advancedProtection = null,
        restrictedByPolicy = restrictions.any(userManager::hasUserRestriction),
    )
}

/**
 * Settings pages that grant the install-source permission, most specific first: this app's own
 * "install unknown apps" switch, the list of all apps, then the security page of older systems.
 */
fun installSettingsIntents(context: Context): List<Intent> = buildList {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        add(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}")))
        add(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES))
    }
    add(Intent(Settings.ACTION_SECURITY_SETTINGS))
}
