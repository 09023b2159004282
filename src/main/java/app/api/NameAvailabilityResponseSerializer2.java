/*
 * Returns the shared NameAvailabilityResponseSerializer instance as the KSerializer used for
 * NameAvailabilityResponse values.
 */
package app.api;

import com.fenrotix.game.data.NameAvailabilityResponse;

import kotlinx.serialization.KSerializer;

public final class NameAvailabilityResponseSerializer2 {
    public final KSerializer<NameAvailabilityResponse> serializer() {
        return NameAvailabilityResponseSerializer.INSTANCE;
    }
}
