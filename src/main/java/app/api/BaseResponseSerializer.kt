/*
 * Converts BaseResponse to and from kotlinx.serialization formats using four optional elements:
 * code, msg, message and status. Decoding opens a structure and reads the elements, either in
 * fixed order or by index until the decoder reports it is done. It records which indices arrived
 * in a bit mask, closes the structure, then passes the mask and the values to the BaseResponse
 * constructor. Encoding places BaseResponse's own write routine between beginStructure and
 * endStructure, using the same descriptor so element indices line up on both paths.
 */
package app.api

import com.fenrotix.game.data.BaseResponse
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

object BaseResponseSerializer : GeneratedSerializer<BaseResponse> {
    /**
     * Element indices 0 to 3 follow the order of the addElement calls, and both deserialize and
     * the write routine rely on that order. Reordering or inserting an element shifts every index.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.fenrotix.game.data.BaseResponse",
        this,
        4
    ).apply {
        addElement("code", isOptional = true)
        addElement("msg", isOptional = true)
        addElement("message", isOptional = true)
        addElement("status", isOptional = true)
    }

    /**
     * Positions must match the descriptor: an Int for code, then Strings for msg, message and
     * status.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(IntSerializer, StringSerializer, StringSerializer, StringSerializer)

    override fun deserialize(decoder: Decoder): BaseResponse {
        val composite = decoder.beginStructure(descriptor)
        var code = 0
        var msg: String? = null
        var message: String? = null
        var status: String? = null
        // Bit n is set once element n is read. For example, input holding only msg and status
        // yields 0b1010, which is 10, while code stays 0.
        var seenFields = 0

        // Taken only when the decoder delivers every element in order, so all four bits are set
        // together.
        if (composite.decodeSequentially()) {
            code = composite.decodeIntElement(descriptor, 0)
            msg = composite.decodeStringElement(descriptor, 1)
            message = composite.decodeStringElement(descriptor, 2)
            status = composite.decodeStringElement(descriptor, 3)
            seenFields = 0b1111
        } else {
            var reading = true
            while (reading) {
                // Reads indices until DECODE_DONE, and any index outside 0 to 3 throws
                // UnknownFieldException.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        code = composite.decodeIntElement(descriptor, 0)
                        seenFields = seenFields or 0b0001
                    }
                    1 -> {
                        msg = composite.decodeStringElement(descriptor, 1)
                        seenFields = seenFields or 0b0010
                    }
                    2 -> {
                        message = composite.decodeStringElement(descriptor, 2)
                        seenFields = seenFields or 0b0100
                    }
                    3 -> {
                        status = composite.decodeStringElement(descriptor, 3)
                        seenFields = seenFields or 0b1000
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        composite.endStructure(descriptor)

        return BaseResponse(
            seenFields,
            code,
            msg,
            message,
            status,
            null
        )
    }

    override fun serialize(encoder: Encoder, value: BaseResponse) {
        val composite = encoder.beginStructure(descriptor)
        BaseResponse.`write$Self$app_release`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
