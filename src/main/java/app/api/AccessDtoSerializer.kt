/*
 * Converts AccessDto to and from kotlinx.serialization formats under three element names: allowed,
 * required_level and required_name. Decoding takes one of two paths: if the format can read
 * sequentially it reads all three elements in order, otherwise it loops over whatever indices the
 * format reports and sets one bit per element seen. The values and the bit mask then go to the
 * AccessDto constructor. Encoding hands all field writing to AccessDto's write$Self, wrapped in
 * beginStructure and endStructure.
 */
package app.api

import com.fenrotix.game.data.AccessDto
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object AccessDtoSerializer : GeneratedSerializer<AccessDto> {
    /**
     * Every element is added as optional, so a payload may leave any of them out; the order they
     * are added fixes indices 0, 1 and 2, which deserialize and childSerializers both rely on.
     */
    override val descriptor = PluginGeneratedSerialDescriptor("com.fenrotix.game.data.AccessDto", this, 3).apply {
        addElement("allowed", true)
        addElement("required_level", true)
        addElement("required_name", true)
    }

    /**
     * Position in this array matches descriptor index: 0 is Boolean, 1 is Int, 2 is String.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(BooleanSerializer, IntSerializer, StringSerializer)

    override fun deserialize(decoder: Decoder): AccessDto {
        val dec = decoder.beginStructure(descriptor)
        var allowed: Boolean
        var requiredLevel: Int
        var requiredName: String?
        var state: Int
        // On the sequential path the format supplies every element in index order, so all three
        // are read directly and the mask is 7 (binary 111), meaning all were present.
        if (dec.decodeSequentially()) {
            allowed = dec.decodeBooleanElement(descriptor, 0)
            requiredLevel = dec.decodeIntElement(descriptor, 1)
            requiredName = dec.decodeStringElement(descriptor, 2)
            state = 7
        } else {
            // These starting values remain for any element that never arrives, and that element's
            // bit stays 0.
            allowed = false
            requiredLevel = 0
            requiredName = null
            state = 0
            var running = true
            while (running) {
                // decodeElementIndex returns -1 when the structure ends. Each other index sets its
                // own bit, so a payload with only allowed and required_name gives state = 1 or 4 =
                // 5.
                when (val index = dec.decodeElementIndex(descriptor)) {
                    -1 -> running = false
                    0 -> {
                        allowed = dec.decodeBooleanElement(descriptor, 0)
                        state = state or 1
                    }
                    1 -> {
                        requiredLevel = dec.decodeIntElement(descriptor, 1)
                        state = state or 2
                    }
                    2 -> {
                        requiredName = dec.decodeStringElement(descriptor, 2)
                        state = state or 4
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure is called only after every element has been read, because it completes the
        // structure the decoder opened.
        dec.endStructure(descriptor)
        // The seen-fields mask lets missing elements take their declared defaults
        return AccessDto(state, allowed, requiredLevel, requiredName, null)
    }

    /**
     * write$Self writes into the composite encoder opened here, so the begin and end calls must
     * enclose it.
     */
    override fun serialize(encoder: Encoder, value: AccessDto) {
        val enc = encoder.beginStructure(descriptor)
        AccessDto.`write$Self`(value, enc, descriptor)
        enc.endStructure(descriptor)
    }
}
