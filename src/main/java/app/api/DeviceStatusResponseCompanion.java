/*
 * Returns the single DeviceStatusResponseSerializer INSTANCE that kotlinx.serialization uses for
 * this type.
 */
package app.api;

import com.fenrotix.game.data.DeviceStatusResponse;

import kotlinx.serialization.KSerializer;

public final class DeviceStatusResponseCompanion {
   public final KSerializer<DeviceStatusResponse> serializer() {
      return DeviceStatusResponseSerializer.INSTANCE;
   }
}
