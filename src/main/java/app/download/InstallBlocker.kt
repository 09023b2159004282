package app.download

/**
 * What stops this app from handing an APK to the system installer (see ApkInstallAccess.status),
 * with the text the install page shows for it.
 */
enum class InstallBlocker(val description: String) {
    None("已允许本 App 请求安装 APK"),
    SourcePermission("请允许示例游戏安装未知应用（安装其他应用）"),
    AdvancedProtection("系统已开启高级保护，当前禁止安装外部来源 APK"),
    DevicePolicy("设备管理员、工作资料或家长策略限制了 APK 安装"),
}
