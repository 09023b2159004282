/*
 * Resume point for DownloadRegistry.downloadWithFallback. The fields are typed slots for that
 * call's context, client, files, pending list with its iterator, page index and retry count across
 * suspensions. invokeSuspend re-enters the function with this object as its continuation.
 */
package app.download;

import android.content.Context;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import okhttp3.OkHttpClient;

public final class CacheLoadContinuation extends ContinuationImpl {
    public Context context;
    public String path;
    public StoredDownloadTask store;
    public OkHttpClient profile;
    public PreparedDownload source;
    public File cacheDir;
    public File file;
    public File tempFile;
    public String url;
    public List pending;
    public Iterator iterator;
    public String key;
    public int pageIndex;
    public int retries;
    public Object result;
    public int state;

    public CacheLoadContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this continuation as being resumed, so downloadWithFallback picks it
        // up rather than allocating another one.
        state |= Integer.MIN_VALUE;
        DownloadRegistry downloadRegistry = DownloadRegistry.INSTANCE;
        // All five regular arguments are null, so downloadWithFallback must restore its inputs
        // from this continuation, which it recognises by the sign bit set above.
        return DownloadRegistry.downloadWithFallback(null, null, null, null, null, this);
    }
}
