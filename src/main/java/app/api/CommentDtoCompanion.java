package app.api;

import com.fenrotix.game.data.CommentDto;

import kotlinx.serialization.KSerializer;

public final class CommentDtoCompanion {
   /**
    * Hands back CommentDtoSerializer.INSTANCE instead of building a serializer per call.
    */
   public final KSerializer<CommentDto> serializer() {
      return CommentDtoSerializer.INSTANCE;
   }
}
