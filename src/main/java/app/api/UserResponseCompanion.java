package app.api;

import com.fenrotix.game.data.UserResponse;

import kotlinx.serialization.KSerializer;

public final class UserResponseCompanion {
   /**
    * Hands back the companion's shared UserResponseSerializer instance instead of building a serializer per call.
    */
   public final KSerializer<UserResponse> serializer() {
      return UserResponseSerializer.Companion.getInstance();
   }
}
