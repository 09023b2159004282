package app.api;

import com.fenrotix.game.data.UserDto;

import kotlinx.serialization.KSerializer;

public final class UserDtoCompanion {
   /**
    * Hands back the companion's shared UserDtoSerializer instance instead of building a serializer per call.
    */
   public final KSerializer<UserDto> serializer() {
      return UserDtoSerializer.Companion.getInstance();
   }
}
