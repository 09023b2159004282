/*
 * Returns the shared PatreonUrlResponseSerializer instance as the KSerializer used for
 * PatreonUrlResponse values.
 */
package app.api;

import com.fenrotix.game.data.PatreonUrlResponse;

import kotlinx.serialization.KSerializer;

public final class PatreonUrlResponseSerializer2 {
    public final KSerializer<PatreonUrlResponse> serializer() {
        return PatreonUrlResponseSerializer.INSTANCE;
    }
}
