/*
 * Returns the shared DownloadDtoSerializer INSTANCE instead of building a serializer per call.
 */
package app.api;

import com.fenrotix.game.data.DownloadDto;

import kotlinx.serialization.KSerializer;

public final class DownloadDtoCompanion {
   public final KSerializer<DownloadDto> serializer() {
      return DownloadDtoSerializer.INSTANCE;
   }
}
