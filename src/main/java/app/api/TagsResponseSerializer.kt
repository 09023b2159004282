/*
 * Converts TagsResponse to and from kotlinx.serialization formats using three optional elements:
 * code, msg and items. The serializer for items comes from slot 2 of
 * TagsResponse.`$childSerializers`, and both childSerializers and deserialize look it up there.
 * Decoding keeps a bit mask of the elements read and passes it with the values to the TagsResponse
 * constructor. Encoding runs TagsResponse's write routine between beginStructure and endStructure.
 */
package app.api

import com.fenrotix.game.data.TagsResponse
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

object TagsResponseSerializer : GeneratedSerializer<TagsResponse> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.fenrotix.game.data.TagsResponse",
        this,
        3
    ).apply {
        addElement("code", isOptional = true)
        addElement("msg", isOptional = true)
        addElement("items", isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Only slot 2 of this array is used; code and msg always get IntSerializer and
        // StringSerializer.
        val childSerializers = TagsResponse.`$childSerializers`
        return arrayOf(IntSerializer, StringSerializer, childSerializers[2])
    }

    override fun deserialize(decoder: Decoder): TagsResponse {
        val composite = decoder.beginStructure(descriptor)
        val childSerializers = TagsResponse.`$childSerializers`
        var code = 0
        var msg: String? = null
        var items: List<*>? = null
        // Bit 0 is code, bit 1 is msg and bit 2 is items. For example, input with msg and items
        // only gives 0b110, which is 6.
        var seenFields = 0

        if (composite.decodeSequentially()) {
            code = composite.decodeIntElement(descriptor, 0)
            msg = composite.decodeStringElement(descriptor, 1)
            // The previous value is null because each element is read exactly once on this path.
            items = composite.decodeSerializableElement(descriptor, 2, childSerializers[2], null) as List<*>?
            seenFields = 0b111
        } else {
            var reading = true
            while (reading) {
                // Indices other than DECODE_DONE and 0 to 2 throw UnknownFieldException.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        code = composite.decodeIntElement(descriptor, 0)
                        seenFields = seenFields or 0b001
                    }
                    1 -> {
                        msg = composite.decodeStringElement(descriptor, 1)
                        seenFields = seenFields or 0b010
                    }
                    2 -> {
                        // Passing the current items lets the serializer receive what an earlier
                        // items key already decoded.
                        items = composite.decodeSerializableElement(descriptor, 2, childSerializers[2], items) as List<*>?
                        seenFields = seenFields or 0b100
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        composite.endStructure(descriptor)

        return TagsResponse(
            seenFields,
            code,
            msg,
            items,
            null
        )
    }

    override fun serialize(encoder: Encoder, value: TagsResponse) {
        val composite = encoder.beginStructure(descriptor)
        TagsResponse.`write$Self$app_release`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
