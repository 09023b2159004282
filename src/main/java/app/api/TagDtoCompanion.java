/*
 * Returns the shared TagDtoSerializer instance as the KSerializer for TagDto.
 */
package app.api;

import com.fenrotix.game.data.TagDto;

import kotlinx.serialization.KSerializer;

public final class TagDtoCompanion {
    public final KSerializer<TagDto> serializer() {
        return TagDtoSerializer.INSTANCE;
    }
}
