package app.download

/** The step of the update APK's copy, named in its errors. */
enum class UpdateApkCopyPhase(val label: String) {
    VERIFYING_FILE("校验更新文件"),
}
