package app.download

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Name of a site level (Z-BlogPHP: 1 admin … 3 super member, 4 sponsor, 5 ordinary, 6 guest). */
fun tierLabel(level: Int): String = when (level) {
    1 -> "管理员"
    2 -> "网站编辑"
    3 -> "超级会员"
    4 -> "赞助用户"
    5 -> "普通用户"
    else -> "游客"
}

/** A membership's end (seconds) in the server's zone; none set reads as lasting or as not opened. */
fun formatExpiryDate(expireAt: Long, active: Boolean): String = when {
    expireAt > 0L -> SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        .apply { timeZone = AppConstants.timeZone }
        .format(Date(expireAt * 1000L))
    active -> "长期有效"
    else -> "暂无"
}

/** The CDK shop (爱发电) in a browser tab. */
fun openBuyCdkPage(context: Context) = UriOpenAction(context, "https://afdian.com/a/example", 0).invoke()
