/*
 * Every serializer() call returns the one shared AuthResponseSerializer instance for AuthResponse.
 */
package app.api;

import com.fenrotix.game.data.AuthResponse;

import kotlinx.serialization.KSerializer;

public final class AuthResponseCompanion {
    public final KSerializer<AuthResponse> serializer() {
        return AuthResponseSerializer.INSTANCE;
    }
}
