/*
 * Saved state for the suspend function ChunkDownloader.downloadFile: its fields keep the locals
 * needed across suspension points, and label records where to resume.
 */
package app.download;

import android.content.Context;

import java.io.File;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DownloadStateContinuation extends ContinuationImpl {
    public ChunkDownloader owner;

    public Context context;

    public MoguDriveDownloadSpec request;

    public File file;

    public String url;

    public long length;

    public int index;

    public Object result;

    public int label;

    public DownloadStateContinuation(Continuation d) {
        super(d);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label tells downloadFile that it is resuming with this
        // continuation, so the null arguments below are not used.
        this.label |= Integer.MIN_VALUE;
        ChunkDownloader chunkDownloader = ChunkDownloader.INSTANCE;
        return ChunkDownloader.downloadFile(null, null, null, this);
    }
}
