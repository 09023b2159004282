/*
 * Returns the shared PostsResponseSerializer instance as the KSerializer for PostsResponse values.
 */
package app.api;

import com.fenrotix.game.data.PostsResponse;

import kotlinx.serialization.KSerializer;

public final class PostsResponseSerializer2 {
    public final KSerializer<PostsResponse> serializer() {
        return PostsResponseSerializer.INSTANCE;
    }
}
