/*
 * Supplies the KSerializer for TagsResponse by returning the shared TagsResponseSerializer
 * instance.
 */
package app.api;

import com.fenrotix.game.data.TagsResponse;

import kotlinx.serialization.KSerializer;

public final class TagsResponseCompanion {
    public final KSerializer<TagsResponse> serializer() {
        return TagsResponseSerializer.INSTANCE;
    }
}
