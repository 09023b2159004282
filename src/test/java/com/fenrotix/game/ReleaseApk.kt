package com.fenrotix.game

import android.content.pm.Signature
import android.content.pm.SigningDetails
import android.content.pm.SigningInfo
import android.content.pm.parsing.result.ParseInput
import android.content.pm.parsing.result.ParseResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import kotlin.random.Random

/** A release of this app as aapt (the build's own tool) packs it, with an asset that carries it past the validator's 64 KiB floor. */
fun releaseApk(dir: File, versionCode: Int, versionName: String): File {
    val manifest = File(dir, "AndroidManifest.xml").apply {
        writeText("""<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.fenrotix.game" android:versionCode="$versionCode" android:versionName="$versionName"><application/></manifest>""")
    }
    File(dir, "assets").apply { mkdirs() }.resolve("data.bin").writeBytes(Random(versionCode).nextBytes(70_000))
    val apk = File(dir, "fenrotix-$versionName.apk")
    val aapt = ProcessBuilder("aapt", "package", "-f", "-M", manifest.path, "-A", File(dir, "assets").path,
        "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.path).inheritIO().start()
    check(aapt.waitFor() == 0) { "aapt failed" }
    return apk
}

/** Robolectric cannot read an archive's signature (jar verification is native code there): every archive reads as signed like the app. */
@Implements(className = "android.util.apk.ApkSignatureVerifier", isInAndroidSdk = false)
class SignedLikeTheApp {
    companion object {
        // A signer by its certificate bytes alone (the framework parses no certificate for this form)
        fun appSigner() = SigningDetails(arrayOf(Signature("5a1f")), SigningDetails.SignatureSchemeVersion.JAR, android.util.ArraySet(), null)

        @JvmStatic @Implementation
        fun verify(input: ParseInput, apkPath: String, minSignatureSchemeVersion: Int): ParseResult<SigningDetails> =
            input.success(appSigner())
    }
}

/** Robolectric's SigningInfo shadow drops the signing details the framework hands it; this keeps the real class. */
@Implements(SigningInfo::class)
class RealSigningInfo
