/*
 * Converts TagDto to and from kotlinx.serialization formats using four optional elements: id,
 * name, url and count. Decoding either reads all four in order or loops over the indices the
 * decoder reports until it is done. Each element read sets one bit in a mask, and the mask and
 * values go to the TagDto constructor. Encoding delegates to TagDto's write routine inside a
 * single structure that uses the same descriptor.
 */
package app.api

import com.fenrotix.game.data.TagDto
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object TagDtoSerializer : GeneratedSerializer<TagDto> {
    /**
     * The position of each addElement call is the index used by deserialize and the write routine,
     * so this order must stay fixed.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.fenrotix.game.data.TagDto",
        this,
        4
    ).apply {
        addElement("id", isOptional = true)
        addElement("name", isOptional = true)
        addElement("url", isOptional = true)
        addElement("count", isOptional = true)
    }

    /**
     * Two Ints surround the Strings here: id at index 0 and count at index 3, with name and url in
     * between.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(IntSerializer, StringSerializer, StringSerializer, IntSerializer)

    override fun deserialize(decoder: Decoder): TagDto {
        val composite = decoder.beginStructure(descriptor)
        var id = 0
        var name: String? = null
        var url: String? = null
        var count = 0
        // Bit n marks element n as read. For example, input with only name and count yields
        // 0b1010, which is 10, and id stays 0.
        var seenFields = 0

        // When the decoder supplies every element in order, all four bits are set together.
        if (composite.decodeSequentially()) {
            id = composite.decodeIntElement(descriptor, 0)
            name = composite.decodeStringElement(descriptor, 1)
            url = composite.decodeStringElement(descriptor, 2)
            count = composite.decodeIntElement(descriptor, 3)
            seenFields = 0b1111
        } else {
            var reading = true
            while (reading) {
                // Loops until DECODE_DONE, and any index beyond 3 throws UnknownFieldException.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        id = composite.decodeIntElement(descriptor, 0)
                        seenFields = seenFields or 0b0001
                    }
                    1 -> {
                        name = composite.decodeStringElement(descriptor, 1)
                        seenFields = seenFields or 0b0010
                    }
                    2 -> {
                        url = composite.decodeStringElement(descriptor, 2)
                        seenFields = seenFields or 0b0100
                    }
                    3 -> {
                        count = composite.decodeIntElement(descriptor, 3)
                        seenFields = seenFields or 0b1000
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        composite.endStructure(descriptor)

        return TagDto(
            seenFields,
            id,
            name,
            url,
            count,
            null
        )
    }

    override fun serialize(encoder: Encoder, value: TagDto) {
        val composite = encoder.beginStructure(descriptor)
        TagDto.`write$Self$app_release`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
