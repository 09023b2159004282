/*
 * Persists the download task list as one JSON array string in private shared preferences and turns
 * it back into StoredDownloadTask values. load and save mirror each other field for field under
 * the same keys, so a field added to one must be added to the other. update is the
 * read-modify-write path: it loads the list, replaces or appends by cache key, then saves. update
 * is @Synchronized on the object, but direct calls to load and save are not.
 */
package app.download

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * The download task list, kept as JSON under `tasks` in the prefs `fenrotix_download_tasks`.
 */
object DownloadStore {
    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences("fenrotix_download_tasks", Context.MODE_PRIVATE)

    fun load(context: Context): List<StoredDownloadTask> {
        // A missing or unparsable string yields an empty list, not an exception.
        val array = runCatching { JSONArray(prefs(context).getString("tasks", "[]").orEmpty()) }.getOrElse { JSONArray() }
        return (0 until array.length()).mapNotNull { index ->
            val json = array.optJSONObject(index) ?: return@mapNotNull null
            StoredDownloadTask(
                postId = json.optInt("post_id"),
                postTitle = json.optString("post_title"),
                postCover = json.optString("post_cover"),
                label = json.optString("label"),
                url = json.optString("url"),
                type = json.optString("type"),
                downloadId = json.optLong("download_id"),
                createdAt = json.optLong("created_at"),
                savedStatus = json.optInt("status"),
                savedDownloadedBytes = json.optLong("downloaded"),
                savedTotalBytes = json.optLong("total"),
                queueState = json.optInt("queue_state", 1),
            )
        }
    }

    fun save(context: Context, tasks: List<StoredDownloadTask>) {
        val array = JSONArray()
        tasks.forEach { task ->
            array.put(
                JSONObject()
                    .put("post_id", task.postId)
                    .put("post_title", task.postTitle)
                    .put("post_cover", task.postCover)
                    .put("label", task.label)
                    .put("url", task.url)
                    .put("type", task.type)
                    .put("download_id", task.downloadId)
                    .put("created_at", task.createdAt)
                    .put("status", task.savedStatus)
                    .put("downloaded", task.savedDownloadedBytes)
                    .put("total", task.savedTotalBytes)
                    .put("queue_state", task.queueState)
            )
        }
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so a load right after this sees the new list.
        prefs(context).edit().putString("tasks", array.toString()).apply()
    }

    /** Replaces the stored task with the same cache key, or adds [task] at the end. */
    @Synchronized
    fun update(context: Context, task: StoredDownloadTask) {
        val key = AppConstants.formatCacheKey(task)
        val tasks = load(context)
        // Matching is by cache key, and only the first match is replaced. For example, [A, B] plus
        // a task with A's key gives [task, B], while a new key gives [A, B, task].
        val index = tasks.indexOfFirst { AppConstants.formatCacheKey(it) == key }
        save(context, if (index < 0) tasks + task else tasks.toMutableList().apply { set(index, task) })
    }
}
