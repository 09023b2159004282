package app.download;

import com.fenrotix.game.data.DownloadDto;
import java.util.List;

/**
 * Coroutine that turns a MediaFire link into a folder holding a single file entry;
 * the direct link is obtained later, when the download starts.
 */
public final class MediaFireResolveCoroutine extends l2.SuspendLambda implements s2.Function2 {
    public Object scope;
    public final DownloadDto download;
    public final String url;

    public MediaFireResolveCoroutine(DownloadDto download, j2.Continuation completion, String url) {
        super(2, completion);
        this.download = download;
        this.url = url;
    }

    @Override
    public final j2.Continuation create(Object scope, j2.Continuation completion) {
        MediaFireResolveCoroutine coroutine = new MediaFireResolveCoroutine(this.download, completion, this.url);
        coroutine.scope = scope;
        return coroutine;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((MediaFireResolveCoroutine) this.create((D2.CoroutineScope) scope, (j2.Continuation) completion)).invokeSuspend(f2.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String url = this.url;
        k2.CoroutineSingletons suspended = k2.CoroutineSingletons.COROUTINE_SUSPENDED;
        // The body has no suspension point, so it always completes in a single pass.
        n0.c_2.M(result);
        D2.CoroutineScope scope = (D2.CoroutineScope) this.scope;
        Object entryResult;

        // A thrown fetch is turned into a result value. When that value is the failure type, entry
        // is null and every field below falls back.
        try {
            entryResult = LinkUtils.fetchMediaFireEntry(url);
        } catch (Throwable error) {
            entryResult = n0.c_2.o(error);
        }

        boolean failed = entryResult instanceof f2.k_2;
        MediaFireEntryInfo entry = (MediaFireEntryInfo) (failed ? null : entryResult);
        String downloadUrl;
        if (entry != null) {
            downloadUrl = entry.downloadUrl;
        } else {
            downloadUrl = null;
        }

        if (downloadUrl == null) {
            downloadUrl = "";
        }

        // When r0 holds for the link, which includes the failure case, the original URL is used as
        // the download link.
        if (A2.q_2.r0(downloadUrl)) {
            downloadUrl = url;
        }

        String entryName;
        if (entry != null) {
            entryName = entry.entryName;
        } else {
            entryName = null;
        }

        if (entryName == null) {
            entryName = "";
        }

        DownloadDto download = this.download;
        // The name is taken from the entry first, then from the URL, then from the label and URL
        // together.
        if (A2.q_2.r0(entryName)) {
            entryName = LinkUtils.fileNameFromUrl(url);
            if (A2.q_2.r0(entryName)) {
                entryName = LinkUtils.fallbackFileName(download.getLabel(), url);
            }
        }

        long sizeBytes;
        if (entry != null) {
            sizeBytes = entry.sizeBytes;
        } else {
            // The size is 0 when the fetch failed.
            sizeBytes = 0L;
        }

        String label = download.getLabel();
        // When r0 holds for the label, a fixed title is used.
        String title = A2.q_2.r0(label) ? "MediaFire 文件" : label;

        // keyId and entryId both come from the entry id and become empty on failure.
        String keyId;
        if (entry != null) {
            keyId = entry.entryId;
        } else {
            keyId = null;
        }

        if (keyId == null) {
            keyId = "";
        }

        String entryId;
        if (entry != null) {
            entryId = entry.entryId;
        } else {
            entryId = null;
        }

        if (entryId == null) {
            entryId = "";
        }

        // The folder always holds exactly one File item. Its last field keeps the original URL
        // even when downloadUrl differs.
        List entries = c3.b_2.K(new DownloadItem(LinkUtils.buildEntryKey(entryName, downloadUrl, keyId), entryId, entryName, downloadUrl, ItemType.File, sizeBytes, LinkUtils.guessFileType(entryName, downloadUrl), this.url));
        return new ResolvedDownloadFolder(title, url, "已解析 MediaFire 文件，下载时将自动获取直链", entries);
    }
}
