/*
 * Returns the shared EmailCodeResponseSerializer instance as the KSerializer used for
 * EmailCodeResponse values.
 */
package app.api;

import com.fenrotix.game.data.EmailCodeResponse;

import kotlinx.serialization.KSerializer;

public final class EmailCodeResponseSerializer2 {
    public final KSerializer<EmailCodeResponse> serializer() {
        return EmailCodeResponseSerializer.INSTANCE;
    }
}
