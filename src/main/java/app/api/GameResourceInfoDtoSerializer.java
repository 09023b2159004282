/*
 * Returns the shared GameResourceInfoSerializer instance as the KSerializer used for
 * GameResourceInfoDto values.
 */
package app.api;

import com.fenrotix.game.data.GameResourceInfoDto;

import kotlinx.serialization.KSerializer;

public final class GameResourceInfoDtoSerializer {
    public final KSerializer<GameResourceInfoDto> serializer() {
        return GameResourceInfoSerializer.INSTANCE;
    }
}
