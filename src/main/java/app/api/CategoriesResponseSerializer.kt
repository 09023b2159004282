/*
 * Converts CategoriesResponse to and from kotlinx.serialization formats using three optional
 * elements: code, msg and items. The items serializer is not fixed here; childSerializers and
 * deserialize both take it from slot 2 of CategoriesResponse.`$childSerializers`, so that array
 * must keep items at index 2. Decoding records which elements were read in a bit mask and passes
 * the mask with the values to the constructor. Encoding delegates to CategoriesResponse's write
 * routine inside a single structure.
 */
package app.api

import com.fenrotix.game.data.CategoriesResponse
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

object CategoriesResponseSerializer : GeneratedSerializer<CategoriesResponse> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.fenrotix.game.data.CategoriesResponse",
        this,
        3
    ).apply {
        addElement("code", isOptional = true)
        addElement("msg", isOptional = true)
        addElement("items", isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Slots 0 and 1 of the shared array are ignored; code and msg use the fixed Int and String
        // serializers instead.
        val childSerializers = CategoriesResponse.`$childSerializers`
        return arrayOf(IntSerializer, StringSerializer, childSerializers[2])
    }

    override fun deserialize(decoder: Decoder): CategoriesResponse {
        val composite = decoder.beginStructure(descriptor)
        val childSerializers = CategoriesResponse.`$childSerializers`
        var code = 0
        var msg: String? = null
        var items: List<*>? = null
        // Bits 0 to 2 mark code, msg and items. For example, input with code and items gives
        // 0b101, which is 5, and msg stays null.
        var seenFields = 0

        if (composite.decodeSequentially()) {
            code = composite.decodeIntElement(descriptor, 0)
            msg = composite.decodeStringElement(descriptor, 1)
            // The sequential path has no earlier value, so null is passed as the previous items.
            items = composite.decodeSerializableElement(descriptor, 2, childSerializers[2], null) as List<*>?
            seenFields = 0b111
        } else {
            var reading = true
            while (reading) {
                // Any index other than DECODE_DONE or 0 to 2 throws UnknownFieldException.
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
                        // The current items are passed as the previous value, so a repeated items
                        // key reaches the serializer together with what was read before.
                        items = composite.decodeSerializableElement(descriptor, 2, childSerializers[2], items) as List<*>?
                        seenFields = seenFields or 0b100
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        composite.endStructure(descriptor)

        return CategoriesResponse(
            seenFields,
            code,
            msg,
            items,
            null
        )
    }

    override fun serialize(encoder: Encoder, value: CategoriesResponse) {
        val composite = encoder.beginStructure(descriptor)
        CategoriesResponse.`write$Self$app_release`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
