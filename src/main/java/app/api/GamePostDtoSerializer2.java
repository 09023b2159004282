/*
 * Returns the shared GamePostDtoSerializer instance as the KSerializer for GamePostDto values.
 */
package app.api;

import com.fenrotix.game.data.GamePostDto;

import kotlinx.serialization.KSerializer;

public final class GamePostDtoSerializer2 {
    public final KSerializer<GamePostDto> serializer() {
        return GamePostDtoSerializer.INSTANCE;
    }
}
