/*
 * Maps FavoriteToggleResponse to and from kotlinx.serialization formats through four optional
 * elements: code, msg, action and is_favorite. deserialize either reads every element in order or
 * loops over the indices the decoder reports, setting one mask bit per element found. It then
 * builds the object from the values and the mask. serialize opens a structure, lets the class's
 * write$Self emit the fields, and closes the structure.
 */
package app.api

import kotlinx.serialization.builtins.serializer

object FavoriteToggleResponseSerializer : kotlinx.serialization.internal.GeneratedSerializer<com.fenrotix.game.data.FavoriteToggleResponse> {

    /**
     * The addElement order fixes the indices code 0, msg 1, action 2 and is_favorite 3, and the
     * true flag lets each key be absent.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.fenrotix.game.data.FavoriteToggleResponse", this, 4).apply {
            addElement("code", true)
            addElement("msg", true)
            addElement("action", true)
            addElement("is_favorite", true)
        }

    /**
     * Entries follow the element indices: an int, two strings and a boolean.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(
        Int.serializer(),
        String.serializer(),
        String.serializer(),
        Boolean.serializer()
    )

    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): com.fenrotix.game.data.FavoriteToggleResponse {
        val dec = decoder.beginStructure(descriptor)
        var bitMask0: Int
        var code: Int
        var msg: String?
        var action: String?
        var isFavorite: Boolean
        // When the decoder can read sequentially, all four elements are taken in index order and
        // every bit is set, giving 15.
        if (dec.decodeSequentially()) {
            code = dec.decodeIntElement(descriptor, 0)
            msg = dec.decodeStringElement(descriptor, 1)
            action = dec.decodeStringElement(descriptor, 2)
            isFavorite = dec.decodeBooleanElement(descriptor, 3)
            bitMask0 = 15
        } else {
            // In keyed mode, msg and action start as null, code starts at 0 and isFavorite starts
            // as false. Each decoded index adds its own bit, so a body with only code and
            // is_favorite gives mask 1 or 8 = 9.
            msg = null
            action = null
            var flag = true
            code = 0
            isFavorite = false
            bitMask0 = 0
            while (flag) {
                when (val index = dec.decodeElementIndex(descriptor)) {
                    0 -> {
                        code = dec.decodeIntElement(descriptor, 0)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        msg = dec.decodeStringElement(descriptor, 1)
                        bitMask0 = bitMask0 or 2
                    }
                    2 -> {
                        action = dec.decodeStringElement(descriptor, 2)
                        bitMask0 = bitMask0 or 4
                    }
                    3 -> {
                        isFavorite = dec.decodeBooleanElement(descriptor, 3)
                        bitMask0 = bitMask0 or 8
                    }
                    // The loop ends on DECODE_DONE, and an index outside 0 to 3 raises
                    // UnknownFieldException.
                    kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> flag = false
                    else -> throw kotlinx.serialization.UnknownFieldException(index)
                }
            }
        }
        dec.endStructure(descriptor)
        // The seen-fields mask lets the class fill in defaults for absent elements
        return com.fenrotix.game.data.FavoriteToggleResponse(bitMask0, code, msg, action, isFavorite, null)
    }

    /**
     * beginStructure and endStructure bracket write$Self, so the same descriptor frames both
     * encoding and decoding.
     */
    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: com.fenrotix.game.data.FavoriteToggleResponse) {
        val enc = encoder.beginStructure(descriptor)
        com.fenrotix.game.data.FavoriteToggleResponse.`write$Self`(value, enc, descriptor)
        enc.endStructure(descriptor)
    }
}
