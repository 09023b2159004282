package app.api;

import com.fenrotix.game.data.UserResponse;

import kotlinx.serialization.KSerializer;

public final class UserResponseCompanion {
   /**
    * Hands back UserResponseSerializer.INSTANCE instead of building a serializer per call.
    */
   public final KSerializer<UserResponse> serializer() {
      return UserResponseSerializer.INSTANCE;
   }
}
