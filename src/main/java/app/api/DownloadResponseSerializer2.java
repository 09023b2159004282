/*
 * Returns the shared DownloadResponseSerializer instance as the KSerializer used for
 * DownloadResponse values.
 */
package app.api;

import com.fenrotix.game.data.DownloadResponse;

import kotlinx.serialization.KSerializer;

public final class DownloadResponseSerializer2 {
    public final KSerializer<DownloadResponse> serializer() {
        return DownloadResponseSerializer.INSTANCE;
    }
}
