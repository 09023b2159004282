/*
 * Coroutine body that builds a one-entry download folder for a MediaFire link. It asks
 * LinkUtils.fetchMediaFireEntry for the file's details and captures any exception instead of
 * propagating it. A failed lookup therefore still yields a folder built from the original URL and
 * the download's label. It has no suspension point and returns the ResolvedDownloadFolder
 * directly.
 */
package app.download;

import com.fenrotix.game.data.DownloadDto;
import java.util.List;

/**
 * Coroutine that turns a MediaFire link into a folder holding a single file entry;
 * the direct link is obtained later, when the download starts.
 */
public final class MediaFireResolveCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public Object scope;
    public final DownloadDto download;
    public final String url;

    public MediaFireResolveCoroutine(DownloadDto download, kotlin.coroutines.Continuation completion, String url) {
        super(2, completion);
        this.download = download;
        this.url = url;
    }

    /**
     * Builds a fresh instance with the same download and URL and records the scope it was started
     * in; invoke always goes through this, so each run has its own copy.
     */
    @Override
    public final kotlin.coroutines.Continuation create(Object scope, kotlin.coroutines.Continuation completion) {
        MediaFireResolveCoroutine coroutine = new MediaFireResolveCoroutine(this.download, completion, this.url);
        coroutine.scope = scope;
        return coroutine;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((MediaFireResolveCoroutine) this.create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String url = this.url;
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) this.scope;
        Object entryResult;

        // Any Throwable from the lookup becomes a Result failure, and below a failure is treated
        // the same as a missing entry.
        try {
            entryResult = LinkUtils.fetchMediaFireEntry(url);
        } catch (Throwable error) {
            entryResult = kotlin.ResultKt.createFailure(error);
        }

        boolean failed = entryResult instanceof kotlin.Result.Failure;
        MediaFireEntryInfo entry = (MediaFireEntryInfo) (failed ? null : entryResult);
        String downloadUrl;
        if (entry != null) {
            downloadUrl = entry.getUrl();
        } else {
            downloadUrl = null;
        }

        if (downloadUrl == null) {
            downloadUrl = "";
        }

        // An absent or blank direct link falls back to the link being resolved.
        if (kotlin.text.StringsKt.isBlank(downloadUrl)) {
            downloadUrl = url;
        }

        String entryName;
        if (entry != null) {
            entryName = entry.getName();
        } else {
            entryName = null;
        }

        if (entryName == null) {
            entryName = "";
        }

        DownloadDto download = this.download;
        // Name fallbacks run in order: the entry's name, then a name taken from the URL, then one
        // built from the download label and the URL.
        if (kotlin.text.StringsKt.isBlank(entryName)) {
            entryName = DownloadLinksKt.extractFileNameFromUrl(url);
            if (kotlin.text.StringsKt.isBlank(entryName)) {
                entryName = DownloadLinksKt.fileNameFromUrl(download.getLabel(), url);
            }
        }

        long sizeBytes;
        if (entry != null) {
            sizeBytes = entry.getSizeBytes();
        } else {
            sizeBytes = 0L;
        }

        String label = download.getLabel();
        // A blank label is replaced by a fixed MediaFire title.
        String title = kotlin.text.StringsKt.isBlank(label) ? "MediaFire 文件" : label;

        String keyId;
        if (entry != null) {
            keyId = entry.getId();
        } else {
            keyId = null;
        }

        if (keyId == null) {
            keyId = "";
        }

        String entryId;
        if (entry != null) {
            entryId = entry.getId();
        } else {
            entryId = null;
        }

        if (entryId == null) {
            entryId = "";
        }

        // Example: when the lookup fails, the entry gets the original URL as its link, a name from
        // the URL or label, size 0 and an empty id, so its key is joinWithPipe(name, url, ""). The
        // file type is detected from the chosen name and link.
        List entries = kotlin.collections.CollectionsKt.listOf(new ParsedDownloadEntry(DownloadLinksKt.joinWithPipe(entryName, downloadUrl, keyId), entryId, entryName, downloadUrl, ItemType.File, sizeBytes, DownloadLinksKt.detectFileType(entryName, downloadUrl), this.url));
        return new ResolvedDownloadFolder(title, url, "已解析 MediaFire 文件，下载时将自动获取直链", entries);
    }
}
