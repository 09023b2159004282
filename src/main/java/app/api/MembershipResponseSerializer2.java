/*
 * Returns the shared MembershipResponseSerializer instance as the KSerializer used for
 * MembershipResponse values.
 */
package app.api;

import com.fenrotix.game.data.MembershipResponse;

import kotlinx.serialization.KSerializer;

public final class MembershipResponseSerializer2 {
    public final KSerializer<MembershipResponse> serializer() {
        return MembershipResponseSerializer.INSTANCE;
    }
}
