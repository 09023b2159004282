/*
 * Converts PatreonUrlResponse to and from kotlinx.serialization formats using six optional keys:
 * an integer code, a message and four string values. The descriptor's element order is the index
 * scheme shared by childSerializers, the decoding loop and the bit mask, so all three must change
 * together. Serialization is handed to the response class's own write function.
 */
package app.api

import com.fenrotix.game.data.PatreonUrlResponse

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object PatreonUrlResponseSerializer : GeneratedSerializer<PatreonUrlResponse> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.fenrotix.game.data.PatreonUrlResponse", this, 6).apply {
            // Each element is flagged optional, so any key may be missing from the input.
            addElement("code", true)
            addElement("msg", true)
            addElement("auth_url", true)
            addElement("direct_auth_url", true)
            addElement("oauth_state", true)
            addElement("app_state", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // There is one serializer per descriptor index. Position 0 is the integer code, and
        // positions 1 to 5 are strings.
        return arrayOf<KSerializer<*>>(
            Int.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
        )
    }

    override fun deserialize(decoder: Decoder): PatreonUrlResponse {
        val desc = descriptor
        // Bit n marks element n as read. Input holding only code and msg ends with 1 or 2, which
        // is 3. A missing code leaves the local at 0 with bit 0 clear.
        var bitMask0 = 0
        var code = 0

        var msg: String? = null

        var authUrl: String? = null

        var directAuthUrl: String? = null

        var oauthState: String? = null

        var appState: String? = null

        with(decoder.beginStructure(desc)) {
            // Sequential decoders supply every element in order, so all six bits are set at once:
            // 63 is 0b111111.
            if (decodeSequentially()) {
                code = decodeIntElement(desc, 0)
                msg = decodeStringElement(desc, 1)
                authUrl = decodeStringElement(desc, 2)
                directAuthUrl = decodeStringElement(desc, 3)
                oauthState = decodeStringElement(desc, 4)
                appState = decodeStringElement(desc, 5)
                bitMask0 = 63
            } else {
                while (true) {
                    // Elements come in input order. -1 ends the loop, and any index outside 0..5
                    // throws UnknownFieldException.
                    val index = decodeElementIndex(desc)
                    when (index) {
                        -1 -> break
                        0 -> {
                            code = decodeIntElement(desc, 0)
                            bitMask0 = bitMask0 or 1
                        }
                        1 -> {
                            msg = decodeStringElement(desc, 1)
                            bitMask0 = bitMask0 or 2
                        }
                        2 -> {
                            authUrl = decodeStringElement(desc, 2)
                            bitMask0 = bitMask0 or 4
                        }
                        3 -> {
                            directAuthUrl = decodeStringElement(desc, 3)
                            bitMask0 = bitMask0 or 8
                        }
                        4 -> {
                            oauthState = decodeStringElement(desc, 4)
                            bitMask0 = bitMask0 or 16
                        }
                        5 -> {
                            appState = decodeStringElement(desc, 5)
                            bitMask0 = bitMask0 or 32
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
            endStructure(desc)
        }
        // The mask travels with the values, so the constructor receives a record of which fields
        // the input actually held.
        return PatreonUrlResponse(
            bitMask0,
            code,
            msg,
            authUrl,
            directAuthUrl,
            oauthState,
            appState,
            null
        )
    }

    override fun serialize(encoder: Encoder, value: PatreonUrlResponse) {
        val desc = descriptor
        with(encoder.beginStructure(desc)) {
            // endStructure must run after the write to close the structure opened by
            // beginStructure.
            PatreonUrlResponse.`write$Self$app_release`(value, this, desc)
            endStructure(desc)
        }
    }
}
