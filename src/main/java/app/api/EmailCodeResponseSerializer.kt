/*
 * Reads and writes EmailCodeResponse with kotlinx.serialization using four optional elements:
 * code, msg, token and retry_after. deserialize fills the locals either in one sequential pass or
 * through an index-driven loop, sets one mask bit per element read, and hands the values and the
 * mask to the class constructor. serialize wraps the class's write$Self between beginStructure and
 * endStructure, so both directions share one descriptor.
 */
package app.api

import kotlinx.serialization.builtins.serializer

object EmailCodeResponseSerializer : kotlinx.serialization.internal.GeneratedSerializer<com.fenrotix.game.data.EmailCodeResponse> {

    /**
     * The order of the elements sets their indices: code 0, msg 1, token 2, retry_after 3. The
     * true flag marks each of them as optional in the input.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.fenrotix.game.data.EmailCodeResponse", this, 4).apply {
            addElement("code", true)
            addElement("msg", true)
            addElement("token", true)
            addElement("retry_after", true)
        }

    /**
     * Serializers are listed by element index, so a reordering here must match the descriptor.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(
        Int.serializer(),
        String.serializer(),
        String.serializer(),
        Int.serializer()
    )

    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): com.fenrotix.game.data.EmailCodeResponse {
        val dec = decoder.beginStructure(descriptor)
        var bitMask0: Int
        var code: Int
        var msg: String?
        var token: String?
        var retryAfter: Int
        // A sequential decoder yields all four elements in index order, so the mask is 15, which
        // is 1+2+4+8.
        if (dec.decodeSequentially()) {
            code = dec.decodeIntElement(descriptor, 0)
            msg = dec.decodeStringElement(descriptor, 1)
            token = dec.decodeStringElement(descriptor, 2)
            retryAfter = dec.decodeIntElement(descriptor, 3)
            bitMask0 = 15
        } else {
            // In the keyed loop, unread strings stay null and unread ints stay 0, and each element
            // sets its own bit. For example, a body containing only token and retry_after produces
            // mask 4 or 8 = 12.
            msg = null
            token = null
            var flag = true
            code = 0
            retryAfter = 0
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
                        token = dec.decodeStringElement(descriptor, 2)
                        bitMask0 = bitMask0 or 4
                    }
                    3 -> {
                        retryAfter = dec.decodeIntElement(descriptor, 3)
                        bitMask0 = bitMask0 or 8
                    }
                    // DECODE_DONE stops reading, and any other unexpected index throws
                    // UnknownFieldException.
                    kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> flag = false
                    else -> throw kotlinx.serialization.UnknownFieldException(index)
                }
            }
        }
        dec.endStructure(descriptor)
        // The seen-fields mask lets the class fill in defaults for absent elements
        return com.fenrotix.game.data.EmailCodeResponse(bitMask0, code, msg, token, retryAfter, null)
    }

    /**
     * The structure is opened here and closed after write$Self, so the class's writer emits only
     * the elements.
     */
    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: com.fenrotix.game.data.EmailCodeResponse) {
        val enc = encoder.beginStructure(descriptor)
        com.fenrotix.game.data.EmailCodeResponse.`write$Self`(value, enc, descriptor)
        enc.endStructure(descriptor)
    }
}
