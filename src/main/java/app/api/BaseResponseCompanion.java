/*
 * Every serializer() call returns the one shared BaseResponseSerializer instance for BaseResponse.
 */
package app.api;

import com.fenrotix.game.data.BaseResponse;

import kotlinx.serialization.KSerializer;

public final class BaseResponseCompanion {
    public final KSerializer<BaseResponse> serializer() {
        return BaseResponseSerializer.INSTANCE;
    }
}
