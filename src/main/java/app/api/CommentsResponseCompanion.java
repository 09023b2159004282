/*
 * Returns the shared CommentsResponseSerializer INSTANCE instead of building a serializer per
 * call.
 */
package app.api;

import com.fenrotix.game.data.CommentsResponse;

import kotlinx.serialization.KSerializer;

public final class CommentsResponseCompanion {
   public final KSerializer<CommentsResponse> serializer() {
      return CommentsResponseSerializer.INSTANCE;
   }
}
