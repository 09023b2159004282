/*
 * Returns the shared PostResponseSerializer instance as the KSerializer for PostResponse values.
 */
package app.api;

import com.fenrotix.game.data.PostResponse;

import kotlinx.serialization.KSerializer;

public final class PostResponseSerializer2 {
    public final KSerializer<PostResponse> serializer() {
        return PostResponseSerializer.INSTANCE;
    }
}
