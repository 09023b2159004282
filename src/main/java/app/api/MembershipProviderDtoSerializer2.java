/*
 * Returns the shared MembershipProviderDtoSerializer instance as the KSerializer used for
 * MembershipProviderDto values.
 */
package app.api;

import com.fenrotix.game.data.MembershipProviderDto;

import kotlinx.serialization.KSerializer;

public final class MembershipProviderDtoSerializer2 {
    public final KSerializer<MembershipProviderDto> serializer() {
        return MembershipProviderDtoSerializer.INSTANCE;
    }
}
