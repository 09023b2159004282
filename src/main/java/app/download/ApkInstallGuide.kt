/*
 * Holds install guidance for an APK family: instruction text and help link.
 */
package app.download

internal data class ApkInstallGuide(
    val family: String,
    val instructions: String,
    val helpUrl: String
)
