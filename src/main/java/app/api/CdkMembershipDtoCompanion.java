/*
 * Supplies the kotlinx.serialization KSerializer for CdkMembershipDto by returning the shared
 * CdkMembershipDtoSerializer instance.
 */
package app.api;

import com.fenrotix.game.data.CdkMembershipDto;

import kotlinx.serialization.KSerializer;

public final class CdkMembershipDtoCompanion {
    public final KSerializer<CdkMembershipDto> serializer() {
        return CdkMembershipDtoSerializer.INSTANCE;
    }
}
