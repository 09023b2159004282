/*
 * Supplies the kotlinx.serialization KSerializer for CategoriesResponse by returning the shared
 * CategoriesResponseSerializer instance.
 */
package app.api;

import com.fenrotix.game.data.CategoriesResponse;

import kotlinx.serialization.KSerializer;

public final class CategoriesResponseCompanion {
    public final KSerializer<CategoriesResponse> serializer() {
        return CategoriesResponseSerializer.INSTANCE;
    }
}
