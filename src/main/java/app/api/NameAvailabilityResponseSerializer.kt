/*
 * Reads and writes NameAvailabilityResponse through kotlinx.serialization as three optional
 * elements: code, msg and available. deserialize reads them either in index order, when the
 * decoder allows it, or in whatever order decodeElementIndex reports. For each element read it
 * sets bit 0x1, 0x2 or 0x4 in one mask, then passes the mask and the values to the constructor.
 * serialize opens the structure and leaves element writing to the class's own write method.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.api

import com.fenrotix.game.data.NameAvailabilityResponse
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object NameAvailabilityResponseSerializer : GeneratedSerializer<NameAvailabilityResponse> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.fenrotix.game.data.NameAvailabilityResponse", this, 3).apply {
        addElement("code", isOptional = true)
        addElement("msg", isOptional = true)
        addElement("available", isOptional = true)
    }
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            IntSerializer,
            StringSerializer,
            BooleanSerializer,
        )
    }
    override fun deserialize(decoder: Decoder): NameAvailabilityResponse {
        val _desc = descriptor
        val _decoder = decoder.beginStructure(_desc)
        var _bitMask0 = 0
        var _idx: Int
        var code = 0
        var msg: String? = null
        var available = false
        // With a decoder that reads in index order, all three bits get set, so _bitMask0 ends as
        // 7.
        if (_decoder.decodeSequentially()) {
            code = _decoder.decodeIntElement(_desc, index = 0)
            _bitMask0 = _bitMask0 or 0x1
            msg = _decoder.decodeStringElement(_desc, index = 1)
            _bitMask0 = _bitMask0 or 0x2
            available = _decoder.decodeBooleanElement(_desc, index = 2)
            _bitMask0 = _bitMask0 or 0x4
        } else {
            var _done = false
            while (!_done) {
                // -1 ends the loop; any index other than 0, 1 or 2 throws UnknownFieldException.
                _idx = _decoder.decodeElementIndex(_desc)
                when (_idx) {
                    -1 -> { _done = true }
                    0 -> {
                        code = _decoder.decodeIntElement(_desc, index = 0)
                        _bitMask0 = _bitMask0 or 0x1
                    }
                    1 -> {
                        msg = _decoder.decodeStringElement(_desc, index = 1)
                        _bitMask0 = _bitMask0 or 0x2
                    }
                    2 -> {
                        available = _decoder.decodeBooleanElement(_desc, index = 2)
                        _bitMask0 = _bitMask0 or 0x4
                    }
                    else -> throw UnknownFieldException(_idx)
                }
            }
        }
        _decoder.endStructure(_desc)
        // For input holding only code, the loop reads index 0 alone, so _bitMask0 is 1, msg stays
        // null and available stays false.
        return NameAvailabilityResponse(_bitMask0, code, msg, available, null)
    }
    override fun serialize(encoder: Encoder, value: NameAvailabilityResponse) {
        val _desc = descriptor
        val _encoder = encoder.beginStructure(_desc)
        // Writes elements into the encoder opened just above, so it must come before endStructure.
        NameAvailabilityResponse.`write$Self$app_release`(value, _encoder, _desc)
        _encoder.endStructure(_desc)
    }
}
