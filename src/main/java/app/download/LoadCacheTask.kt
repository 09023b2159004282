/*
 * Loads the installed-game list once per process through AppConstants.listModApps and serves later
 * calls from CacheHolder.cache.
 */
package app.download

import android.content.Context

// 加载列表并缓存到 CacheHolder，之后直接返回缓存。
internal class LoadCacheTask(
    private val context: Context
) {
    fun load(): List<*> {
        val applicationContext = context.applicationContext
        // 双重检查加锁，保证只加载一次。
        return CacheHolder.cache ?: synchronized(CacheHolder) {
            CacheHolder.cache ?: AppConstants.listModApps(applicationContext.applicationContext).also { CacheHolder.cache = it }
        }
    }
}

// 已安装游戏列表的进程内缓存。
internal object CacheHolder {
    /**
     * Volatile so a write made under the lock is seen by the unlocked first read on other threads.
     */
    @Volatile
    var cache: List<InstalledGame>? = null
}
