package app.download

data class ApkInstallAccess(
    val sourceAllowed: Boolean,
    val advancedProtection: Boolean?,
    val restrictedByPolicy: Boolean,
) {
    /**
     * Checked in order: advanced protection, then policy, then source permission. A null
     * advancedProtection counts as not enabled.
     */
    val status: InstallBlocker
        get() = when {
            advancedProtection == true -> InstallBlocker.AdvancedProtection
            restrictedByPolicy -> InstallBlocker.DevicePolicy
            !sourceAllowed -> InstallBlocker.SourcePermission
            else -> InstallBlocker.None
        }

    /**
     * Each text follows the status above, so the first blocker found wins.
     */
    val description: String
        get() = when (status) {
            InstallBlocker.None -> "已允许本 App 请求安装 APK"
            InstallBlocker.SourcePermission -> "请允许示例游戏安装未知应用（安装其他应用）"
            InstallBlocker.AdvancedProtection -> "系统已开启高级保护，当前禁止安装外部来源 APK"
            InstallBlocker.DevicePolicy -> "设备管理员、工作资料或家长策略限制了 APK 安装"
        }
}
