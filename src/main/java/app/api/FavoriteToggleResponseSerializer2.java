/*
 * Returns the shared FavoriteToggleResponseSerializer instance as the KSerializer used for
 * FavoriteToggleResponse values.
 */
package app.api;

import com.fenrotix.game.data.FavoriteToggleResponse;

import kotlinx.serialization.KSerializer;

public final class FavoriteToggleResponseSerializer2 {
    public final KSerializer<FavoriteToggleResponse> serializer() {
        return FavoriteToggleResponseSerializer.INSTANCE;
    }
}
