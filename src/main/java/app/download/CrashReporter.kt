/*
 * Records an uncaught exception as a plain-text report, then hands the crash on to the previously
 * installed handler. The report joins the timestamp, thread name, device make, model and SDK,
 * version name and stack trace with newlines. It overwrites any earlier report in the app's files
 * directory and is also logged at error level. Saving comes before delegation, so the file exists
 * even if delegation never returns.
 */
package app.download

import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.system.exitProcess

/**
 * 类名: CrashReporter
 * 作用: 自定义未捕获异常处理器，负责接管应用闪退崩溃时的信息捕获、格式化、持久化落盘及日志输出
 */
class CrashReporter(
    private val context: Context,
    private val defaultHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, error: Throwable) {
        // The trailing empty string makes the joined text end in a newline. A failing version
        // lookup gives an empty version instead of throwing a second exception inside the crash
        // handler.
        val text = listOf(
            "time=" + SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT
            ).format(Date()),
            "thread=" + thread.name,
            "device=" + listOf(
                Build.MANUFACTURER,
                Build.MODEL,
                "sdk=" + Build.VERSION.SDK_INT
            ).joinToString(" "),
            "version=" + runCatching { appVersionName(context) }.getOrDefault(""),
            Log.getStackTraceString(error),
            ""
        ).joinToString(separator = "\n")

        // 写入失败时忽略，不影响后续处理
        runCatching {

            File(context.filesDir, "last_crash.txt").writeText(text)
        }

        Log.e("LumaroCrash", text)

        if (defaultHandler != null) {

            defaultHandler.uncaughtException(thread, error)
        } else {

            // With no previous handler, the process is killed directly, and exitProcess follows in
            // case killProcess returns.
            Process.killProcess(Process.myPid())
            exitProcess(10)
        }
    }
}

/** The installed version name, as the crash report and the update check show it. */
fun appVersionName(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
