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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fenrotix.game.ApkInstallActivity
import java.util.Locale

@Composable
fun InstallPage(activity: ApkInstallActivity, appName: String) {
    InstallTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
        ) {
            // The top and bottom padding sits outside the scroll container, so it stays fixed,
            // while the horizontal padding is applied to the scrolled content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 32.dp, bottom = 24.dp)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    transliterate(if (activity.permissionOnly) "APK 安装权限与帮助" else "安装 APK"),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineSmall,
                )
                if (!activity.permissionOnly) {
                    // The name falls back in order: the prepared APK's display name, then appName
                    // if it is not blank, then a generic label.
                    val name = activity.preparedApk?.displayName ?: appName.ifBlank { "已下载的应用" }
                    Text(transliterate(name), style = MaterialTheme.typography.titleMedium)
                }
                val installer = activity.installerState
                // The warning colour is used only when no block is detected. Any detected block
                // source is shown in the danger colour.
                Text(
                    text = transliterate(installer.name),
                    color = if (installer.source == InstallSourceState.None) RustColors.Warning else RustColors.Danger,
                )

                if (activity.preparing) {
                    CircularProgressIndicator()
                    Text(transliterate("正在准备本机安装文件…"))
                }
                if (activity.errorMessage.isNotBlank()) {
                    Text(transliterate(activity.errorMessage), color = RustColors.Danger)
                }
                if (activity.note.isNotBlank()) {
                    Text(transliterate(activity.note), color = RustColors.Warning)
                }

                // While preparing, or while the system installer is showing, no retry button is
                // offered. Otherwise a retry needs a prepared APK, or permission-only mode, where
                // there is no APK to install.
                if (!activity.preparing && !activity.installerActive) {
                    // Only offer a retry when the install source itself is not blocked by the system
                    val canInstall = (activity.preparedApk != null || activity.permissionOnly) &&
                        installer.source in setOf(InstallSourceState.None, InstallSourceState.SourcePermission)
                    if (canInstall) {
                        Button(
                            onClick = { activity.installPrepared(false) },
                            modifier = Modifier.fillMaxWidth(),
                            contentPadding = PaddingValues(12.dp),
                        ) {
                            Text(
                                if (activity.permissionOnly) {
                                    // From Android 8.0 (API 26), unknown-source installs are
                                    // granted per app, so permission-only mode can check this
                                    // app's grant. Older releases only have a global setting, so
                                    // the label falls back to a plain retry.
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

                // These two sources are excluded from canInstall above, so in these states the
                // page shows an explanation instead of a retry button.
                if (installer.source == InstallSourceState.AdvancedProtection) {
                    Text(transliterate("Android 高级保护正在阻止外部来源安装。这是系统保护模式，无法通过普通安装权限解除；可在系统安全设置中查看，是否调整由你决定。"))
                } else if (installer.source == InstallSourceState.DevicePolicy) {
                    Text(transliterate("当前用户或工作资料受到管理策略限制，请联系设备管理员。App 无法授予或修改管理员策略。"))
                }

                val manufacturer = android.os.Build.MANUFACTURER.orEmpty()
                val brand = android.os.Build.BRAND.orEmpty()
                // Lowercasing uses Locale.ROOT so the substring matches below do not change with
                // the device language. orEmpty keeps the key buildable if either build field is
                // null.
                val key = "$manufacturer $brand".lowercase(Locale.ROOT)
                // Branches are tested in order and the first substring match wins. Because the key
                // joins manufacturer and brand, a device whose two strings name different families
                // gets the guide of whichever branch comes first.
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
                    // This family shares one guide text, but a realme key gets its own help link.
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
                Text(
                    text = guide.family,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(transliterate(guide.instructions))
                Text(
                    text = transliterate("若系统提示风险、签名冲突、版本或处理器不兼容，安装来源授权无法修复，请核实安装包。"),
                    color = RustColors.Warning,
                    style = MaterialTheme.typography.bodySmall,
                )

                // These settings shortcuts are shown in every state, including while preparing or
                // when the source is blocked. The user can therefore reach system settings even
                // when no retry is possible.
                FilledTonalButton(
                    onClick = { activity.openInstallPermissionSettings() },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // On API 26 and above, this entry leads to the per-app install grant. Below
                    // that, it can only open the system-wide setting.
                    Text(
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            "授权安装并重试安装"
                        } else {
                            "打开系统安装设置"
                        }
                    )
                }
                FilledTonalButton(
                    onClick = { activity.openInstallerSettings() },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("打开安装来源与自动拦截设置")
                }
                FilledTonalButton(
                    onClick = { activity.openUnknownSourceSettings() },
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
                OutlinedButton(
                    onClick = { activity.openAdvancedProtectionSettings() },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("查看高级保护 / 系统拦截策略")
                }
                OutlinedButton(
                    onClick = { activity.openOfficialGuide(guide.officialUrl) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("打开品牌官方帮助")
                }
                Text(
                    transliterate("部分地区或设备还可能要求 APK 开发者验证身份；这与安装来源权限独立，需按系统提示处理。"),
                    color = RustColors.Warning,
                    style = MaterialTheme.typography.bodySmall,
                )
                OutlinedButton(
                    onClick = { activity.openDeveloperOptionsSettings() },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("查找开发者选项")
                }

                OutlinedButton(
                    onClick = { activity.openSystemUpdateSettings() },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("打开系统更新页面")
                }
                // This adds space below the last button, in addition to the column's 12 dp item
                // spacing and its 24 dp bottom padding.
                Spacer(Modifier.height(12.dp))
            }
        }
    }
}
