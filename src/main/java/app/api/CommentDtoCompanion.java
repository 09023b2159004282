package app.api;

import com.fenrotix.game.data.CommentDto;

import kotlinx.serialization.KSerializer;

public final class CommentDtoCompanion {
   /**
    * Hands back the companion's shared CommentDtoSerializer instance instead of building a serializer per call.
    */
   public final KSerializer<CommentDto> serializer() {
      return CommentDtoSerializer.Companion.getInstance();
   }
}
