/*
 * Supplies the kotlinx.serialization KSerializer for CdkRedeemResponse by returning the shared
 * CdkRedeemResponseSerializer instance.
 */
package app.api;

import com.fenrotix.game.data.CdkRedeemResponse;

import kotlinx.serialization.KSerializer;

public final class CdkRedeemResponseCompanion {
    public final KSerializer<CdkRedeemResponse> serializer() {
        return CdkRedeemResponseSerializer.INSTANCE;
    }
}
