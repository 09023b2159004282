/*
 * Renders a full-screen, scrollable install and permission-help page for a downloaded APK, driven
 * entirely by its parameters, so it holds no state of its own beyond the scroll position. Install
 * retries, the install-permission flow, browser help and cancel are passed back to the caller
 * through callbacks. The system settings pages are launched here directly from the composition's
 * context. The page first shows a header and status area, then a retry button when the state
 * allows one, then blocker-specific text and a guide picked from the device's manufacturer and
 * brand, and finally a stack of buttons that open settings pages.
 */
package app.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.download.ChineseText.transliterate
import app.theme.AppColors
import android.content.Intent
import android.provider.Settings
import java.util.Locale

/**
 * When permissionOnly is true, the page acts as a help page: it changes the title, hides the app
 * name, and lets the retry button appear even when errorMessage is set. The blocker text is red
 * unless the blocker is None.
 */
@Composable
fun ApkInstallScreen(
    displayName: String,
    blocker: InstallBlocker,
    preparing: Boolean,
    installerActive: Boolean,
    permissionOnly: Boolean,
    errorMessage: String,
    note: String,
    onOpenSettings: () -> Unit,
    onInstall: () -> Unit,
    onOpenBrowser: (String) -> Unit,
    onCancel: () -> Unit,
) {
    val context = LocalContext.current
    // The settings pages below the permission entry are opened directly; a system without the page
    // leaves the button without effect.
    val openSettings = { action: String -> runCatching { context.startActivity(Intent(action)) }; Unit }
    // Every colour below comes from AppColors, so the page has to stay inside this theme wrapper.
    AppColors.AppTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
        ) {
            // The vertical padding is applied before verticalScroll, so it stays as a fixed margin
            // around the viewport. The horizontal padding is applied after it, so it belongs to
            // the scrolled content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 32.dp, bottom = 24.dp)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    transliterate(if (permissionOnly) "APK 安装权限与帮助" else "安装 APK"),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineSmall,
                )
                if (!permissionOnly) {
                    // The name is the prepared APK's display name (the caller's until it is ready),
                    // then a generic label.
                    val name = displayName.ifBlank { "已下载的应用" }
                    Text(transliterate(name), style = MaterialTheme.typography.titleMedium)
                }
                // This line is always shown, including for InstallBlocker.None, which uses the
                // warning colour instead of the alert colour.
                Text(
                    text = transliterate(blocker.description),
                    color = if (blocker == InstallBlocker.None) AppColors.warnColor else AppColors.alert,
                )

                // The spinner only shows while preparing is true. The retry button is held back
                // for the same condition.
                if (preparing) {
                    CircularProgressIndicator()
                    Text(transliterate("正在准备本机安装文件…"))
                }
                if (errorMessage.isNotBlank()) {
                    Text(transliterate(errorMessage), color = AppColors.alert)
                }
                if (note.isNotBlank()) {
                    Text(transliterate(note), color = AppColors.warnColor)
                }

                // The retry button is hidden while the file is still being prepared or the system
                // installer is already showing, which stops a second install from starting on top
                // of the first.
                if (!preparing && !installerActive) {
                    // Only offer a retry when the install source itself is not blocked by the system
                    val canInstall = (errorMessage.isBlank() || permissionOnly) &&
                        blocker in setOf(InstallBlocker.None, InstallBlocker.SourcePermission)
                    // For example, errorMessage "x" with permissionOnly false and blocker None
                    // gives no button, and the same values with permissionOnly true give a button.
                    // AdvancedProtection or DevicePolicy never give a button, whatever the other
                    // flags are.
                    if (canInstall) {
                        Button(
                            onClick = { onInstall() },
                            modifier = Modifier.fillMaxWidth(),
                            contentPadding = PaddingValues(12.dp),
                        ) {
                            Text(
                                if (permissionOnly) {
                                    // On API 26 (O) and later, install permission is granted per
                                    // source app, so in help mode the button checks that
                                    // permission. Older systems only get a plain retry label.
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                        "检查安装权限"
                                    } else {
                                        "重新尝试安装"
                                    }
                                } else {
                                    "重新尝试安装"
                                }
                            )
                        }
                    }
                }

                // Only these two blockers get extra text, because neither can be lifted by the
                // install-source permission. No other blocker adds anything here.
                if (blocker == InstallBlocker.AdvancedProtection) {
                    Text(transliterate("Android 高级保护正在阻止外部来源安装。这是系统保护模式，无法通过普通安装权限解除；可在系统安全设置中查看，是否调整由你决定。"))
                } else if (blocker == InstallBlocker.DevicePolicy) {
                    Text(transliterate("当前用户或工作资料受到管理策略限制，请联系设备管理员。App 无法授予或修改管理员策略。"))
                }

                // MANUFACTURER and BRAND are both read and joined, because a device can report its
                // maker in either field. orEmpty keeps a missing value from breaking the match.
                val manufacturer = android.os.Build.MANUFACTURER.orEmpty()
                val brand = android.os.Build.BRAND.orEmpty()
                // Locale.ROOT makes the lowercase conversion ignore the user's locale, so the
                // brand tokens always match the same way.
                val key = "$manufacturer $brand".lowercase(Locale.ROOT)
                // The branches are tested top to bottom and the first match wins. A key that
                // contains tokens from two branches gets the guide listed earlier, and a key with
                // no known token falls through to the generic Android guide.
                val guide = when {
                    key.contains("samsung") -> ApkInstallGuide(
                        "Samsung One UI",
                        "在“安装未知应用”中允许示例应用。若开关变灰或系统提示“自动拦截 / Auto Blocker”，请到设置 → 安全和隐私 → 自动拦截查看限制，再按系统提示决定是否允许此次安装。",
                        "https://www.samsung.com/lb/support/mobile-devices/why-am-i-unable-to-install-apps-and-keep-receiving-an-error-pop-up-on-fold6flip6/"
                    )
                    key.contains("honor") -> ApkInstallGuide(
                        "HONOR MagicOS",
                        "在设置中搜索“外部来源应用下载”和“安装外部来源应用”；在后者中选择示例应用并允许安装。部分版本同时提供全局下载开关和每个 App 的安装开关。",
                        "https://www.honor.com/cn/support/content/zh-cn00406756/"
                    )
                    key.contains("huawei") -> ApkInstallGuide(
                        "HUAWEI EMUI / 兼容 Android 的 HarmonyOS",
                        "设置 → 安全 → 更多安全设置 → 安装外部来源应用，允许示例应用。若系统明确提示“纯净模式 / 增强防护”阻止安装，请到设置 → 系统和更新 → 纯净模式查看系统限制。",
                        "https://consumer.huawei.com/cn/support/content/zh-cn00766399/"
                    )
                    key.contains("xiaomi") || key.contains("redmi") || key.contains("poco") -> ApkInstallGuide(
                        "Xiaomi / Redmi / POCO",
                        "在设置中搜索“安装未知应用”或“安装未知来源应用”，选择示例应用并允许此来源；按系统页面完成确认。HyperOS / MIUI 不同版本的菜单位置可能不同。",
                        "https://www.mi.com/uk/support/faq/details/KA-06974/"
                    )
                    // This branch covers three tokens but serves one help link for one of them and
                    // a shared link for the other two.
                    key.contains("oppo") || key.contains("oneplus") || key.contains("realme") -> ApkInstallGuide(
                        "OPPO / OnePlus / realme",
                        "在设置中搜索“安装来源”或“安装未知应用”，允许示例应用。ColorOS 15 及较新的 realme UI 可从安全与隐私 → 更多安全与隐私 → 安装来源进入。",
                        if (key.contains("realme"))
                            "https://www.realme.com/in/support/kw/doc/2042391"
                        else
                            "https://support.oppo.com/en/answer/?aid=2241417"
                    )
                    key.contains("vivo") || key.contains("iqoo") -> ApkInstallGuide(
                        "vivo / iQOO",
                        "设置 → 应用与权限 → 权限管理 → 安装未知应用，选择示例应用并允许。也可在设置中搜索“安装未知应用”或“安装其他应用”；菜单以当前系统为准。",
                        "https://kefu.vivo.com.cn/robot/imgmsgData/7ef4d0ad04cb4909afbc039573246f87/index_1.html"
                    )
                    else -> ApkInstallGuide(
                        "Android / 其他品牌",
                        "设置 → 应用 → 特殊应用权限 → 安装未知应用，选择示例应用并允许此来源。Pixel、Motorola、Sony、ASUS、Nothing、Nokia 及其他 Android 设备优先使用下方系统授权入口。",
                        "https://support.google.com/pixelphone/answer/7391672?hl=zh-Hans"
                    )
                }
                // The guide's family label sits above its instructions, so the user can see which
                // device group the steps were picked for.
                Text(
                    text = guide.family,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(transliterate(guide.instructions))
                Text(
                    text = transliterate("若系统提示风险、签名冲突、版本或处理器不兼容，安装来源授权无法修复，请核实安装包。"),
                    color = AppColors.warnColor,
                    style = MaterialTheme.typography.bodySmall,
                )

                // Unlike the buttons below, this one goes through the caller's onOpenSettings. On
                // API 26 and later, its label promises a retry after the permission is granted.
                FilledTonalButton(
                    onClick = { onOpenSettings() },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            "授权安装并重试安装"
                        } else {
                            "打开系统安装设置"
                        }
                    )
                }
                // This opens the general security settings page, because the guide text points
                // there for source and blocking switches.
                FilledTonalButton(
                    onClick = { openSettings(Settings.ACTION_SECURITY_SETTINGS) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("打开安装来源与自动拦截设置")
                }
                // ACTION_MANAGE_UNKNOWN_APP_SOURCES only exists from API 26. Older systems fall
                // back to the security settings page, which is where the global unknown-sources
                // switch lived.
                FilledTonalButton(
                    onClick = { openSettings(
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
                        } else {
                            Settings.ACTION_SECURITY_SETTINGS
                        }
                    ) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            "安装未知应用设置"
                        } else {
                            "旧系统允许未知来源"
                        }
                    )
                }
                // This goes to the same security settings action as the button above, but serves
                // as the entry point for the protection modes described earlier.
                OutlinedButton(
                    onClick = { openSettings(Settings.ACTION_SECURITY_SETTINGS) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("查看高级保护 / 系统拦截策略")
                }
                // The guide picked above supplies the help link, and opening the browser is left
                // to the caller.
                OutlinedButton(
                    onClick = { onOpenBrowser(guide.helpUrl) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("打开品牌官方帮助")
                }
                Text(
                    transliterate("部分地区或设备还可能要求 APK 开发者验证身份；这与安装来源权限独立，需按系统提示处理。"),
                    color = AppColors.warnColor,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Developer settings may be hidden on many devices. In that case the launch fails
                // quietly through openSettings, and the button does nothing.
                OutlinedButton(
                    onClick = { openSettings(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("查找开发者选项")
                }

                // This is a raw action string rather than a Settings constant, so a device without
                // that page also does nothing here.
                OutlinedButton(
                    onClick = { openSettings("android.settings.SYSTEM_UPDATE_SETTINGS") },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("打开系统更新页面")
                }
                // onCancel is passed straight through, so closing the page is entirely up to the
                // caller.
                OutlinedButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) {
                    Text("取消")
                }
                // The spacer adds space after the last button inside the scrolled content, on top
                // of the fixed bottom padding.
                Spacer(Modifier.height(12.dp))
            }
        }
    }
}
