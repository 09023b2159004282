/*
 * Checks a downloaded update APK before it is used. The checks run in a fixed order: file size and
 * header, package name, version name against the expected update info, a version code above the
 * installed app, a shared signing certificate, and an optional SHA-256 match. Each failed check
 * throws. Any throwable leads to a delete of the file and is then rethrown, so callers see the
 * original error.
 */
package app.download

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import java.io.File

class ApkValidator(
    private val context: Context,
    private val updateInfo: UpdateInfo,
    private val apkFile: File
) {
    fun validate() {
        try {
            // Files under 65536 bytes fail here, and check throws IllegalStateException carrying
            // the message.
            check(apkFile.isFile && apkFile.length() >= 65536L) { "下载内容不是有效的 APK（文件过小）" }
            val header = ByteArray(4)
            // A single read may return fewer than four bytes, which the count comparison below
            // rejects before the signature is compared.
            val headerReadCount = apkFile.inputStream().use { it.read(header) }
            check(headerReadCount == header.size && header.contentEquals(byteArrayOf(0x50, 0x4B, 0x03, 0x04))) {
                "下载内容不是有效的 APK（文件格式错误）"
            }

            val packageManager = context.applicationContext.packageManager
            // API 33 and later use the PackageInfoFlags overload while older releases use the int
            // overload; a null result from either means the archive could not be parsed.
            val downloadedPackage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val flags = PackageManager.PackageInfoFlags.of(
                    PackageManager.GET_SIGNING_CERTIFICATES.toLong()
                )
                packageManager.getPackageArchiveInfo(
                    apkFile.absolutePath,
                    flags
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageArchiveInfo(
                    apkFile.absolutePath,
                    PackageManager.GET_SIGNING_CERTIFICATES
                )
            } ?: error("Android 无法解析下载的 APK")

            check(downloadedPackage.packageName == context.packageName) {
                "下载的 APK 包名不正确：${downloadedPackage.packageName}"
            }

            val downloadedVersion = downloadedPackage.versionName.orEmpty()
            val expectedVersion = updateInfo.version
            val expectedSha256 = updateInfo.sha256
            // This passes only when isNewerVersion reports neither string as newer than the other,
            // so a difference in either direction fails.
            check(
                !AppConstants.isNewerVersion(expectedVersion, downloadedVersion) &&
                    !AppConstants.isNewerVersion(downloadedVersion, expectedVersion)
            ) {
                "下载的 APK 版本不正确：需要 $expectedVersion，实际 $downloadedVersion"
            }

            // The installed package is read with the same flags so that its version code and
            // certificates can be compared with the archive's.
            val currentPackage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val flags = PackageManager.PackageInfoFlags.of(
                    PackageManager.GET_SIGNING_CERTIFICATES.toLong()
                )
                packageManager.getPackageInfo(
                    context.packageName,
                    flags
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                )
            }

            val downloadedVersionCode = downloadedPackage.longVersionCode
            val currentVersionCode = currentPackage.longVersionCode
            // For example, an installed code of 41 with a downloaded code of 41 fails, while 42
            // passes.
            check(downloadedVersionCode > currentVersionCode) {
                "下载的 APK 版本号未升级（$downloadedVersionCode）"
            }

            val downloadedHashes = AppConstants.getSigningCertHashes(downloadedPackage)
            val currentHashes = AppConstants.getSigningCertHashes(currentPackage)
            // The downloaded APK is accepted only if at least one certificate hash appears in both
            // sets.
            check(
                downloadedHashes.isNotEmpty() &&
                    currentHashes.isNotEmpty() &&
                    downloadedHashes.intersect(currentHashes).isNotEmpty()
            ) {
                "下载的 APK 签名与当前应用不一致"
            }

            val fileSha256 = LinkUtils.hashFileSha256(apkFile)
            // A blank expected hash skips this comparison; otherwise case is ignored, so
            // upper-case and lower-case hex digests match.
            check(expectedSha256.isBlank() || fileSha256.equals(expectedSha256, ignoreCase = true)) {
                "更新 APK 校验失败（SHA-256 不一致）"
            }

            Log.i(
                "FenrotixDownload",
                "Update APK validated: package=${downloadedPackage.packageName}, version=$downloadedVersion, " +
                    "versionCode=$downloadedVersionCode, bytes=${apkFile.length()}, sha256=$fileSha256"
            )
        } catch (throwable: Throwable) {
            // Catching Throwable covers every failed check above as well as any I/O or package
            // manager error; the result of delete is ignored.
            apkFile.delete()
            throw throwable
        }
    }
}
