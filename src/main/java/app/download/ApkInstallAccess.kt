/*
 * Reduces three install checks to one blocker: advanced protection outranks device policy, which
 * outranks the source permission, and a null protection flag never blocks.
 */
package app.download

data class ApkInstallAccess(
    val sourceAllowed: Boolean,
    val advancedProtection: Boolean?,
    val restrictedByPolicy: Boolean,
) {
    val status: InstallBlocker
        get() = when {
            advancedProtection == true -> InstallBlocker.AdvancedProtection
            restrictedByPolicy -> InstallBlocker.DevicePolicy
            !sourceAllowed -> InstallBlocker.SourcePermission
            else -> InstallBlocker.None
        }

    val description: String
        get() = status.description
}
