package app.download

// 描述准备删除的下载任务的临时数据模型。
data class PendingDownloadDelete(
    val title: String,
    val tasks: List<StoredDownloadTask>,
    val closeGroup: Boolean,
    val clearAll: Boolean
)
