/*
 * Every serializer() call returns the one shared AccessDtoSerializer instance for AccessDto.
 */
package app.api;

import com.fenrotix.game.data.AccessDto;

import kotlinx.serialization.KSerializer;

public final class AccessDtoCompanion {
    public final KSerializer<AccessDto> serializer() {
        return AccessDtoSerializer.INSTANCE;
    }
}
