/*
 * Returns the shared TierDtoSerializer instance as the KSerializer for TierDto.
 */
package app.api;

import com.fenrotix.game.data.TierDto;

import kotlinx.serialization.KSerializer;

public final class TierDtoCompanion {
    public final KSerializer<TierDto> serializer() {
        return TierDtoSerializer.INSTANCE;
    }
}
