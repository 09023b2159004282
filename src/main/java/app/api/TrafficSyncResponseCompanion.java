/*
 * Supplies the kotlinx.serialization KSerializer for TrafficSyncResponse by returning the shared
 * TrafficSyncResponseSerializer instance.
 */
package app.api;

import com.fenrotix.game.data.TrafficSyncResponse;

import kotlinx.serialization.KSerializer;

public final class TrafficSyncResponseCompanion {
    public final KSerializer<TrafficSyncResponse> serializer() {
        return TrafficSyncResponseSerializer.INSTANCE;
    }
}
