/*
 * Converts a CommentsResponse to and from any kotlinx.serialization format; the object carries a
 * status code, a message, integer paging fields and an items list. The descriptor fixes seven
 * named, optional elements by index, and childSerializers, deserialize and serialize all rely on
 * that same order. Reading opens a structure, fills local variables and a bitmask of which
 * elements arrived, closes the structure, and passes the mask and values to the class constructor.
 * Writing opens a structure, delegates to CommentsResponse.write$Self, and then closes it.
 */
package app.api

import com.fenrotix.game.data.CommentsResponse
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

public object CommentsResponseSerializer : GeneratedSerializer<CommentsResponse> {

    /**
     * Every element is marked optional (second argument true), so input may omit any key. Indices
     * 0 to 6 are also the bit positions used for the mask in deserialize.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.fenrotix.game.data.CommentsResponse", this, 7).apply {
            addElement("code", true)
            addElement("msg", true)
            addElement("page", true)
            addElement("page_size", true)
            addElement("total", true)
            addElement("page_count", true)
            addElement("items", true)
        }

    /**
     * Must return one serializer per descriptor index, in the same order. Slot 6 reuses the items
     * entry that CommentsResponse supplies, which is the same one deserialize uses.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = CommentsResponse.`$childSerializers`
        return arrayOf<KSerializer<*>>(
            IntSerializer,
            StringSerializer,
            IntSerializer,
            IntSerializer,
            IntSerializer,
            IntSerializer,
            serializers[6],
        )
    }

    override fun deserialize(decoder: Decoder): CommentsResponse {
        val descriptor = this.descriptor
        val composite = decoder.beginStructure(descriptor)
        val serializers = CommentsResponse.`$childSerializers`
        // Bit i is set once element i has been read; unset elements take the class defaults.
        var seen = 0
        var code = 0
        var msg: String? = null
        var page = 0
        var pageSize = 0
        var total = 0
        var pageCount = 0
        var items: List<*>? = null
        // When the format reports that elements arrive complete and in descriptor order, each
        // index is read directly. The mask is then set to 127, binary 1111111, marking all seven
        // elements as present.
        if (composite.decodeSequentially()) {
            code = composite.decodeIntElement(descriptor, 0)
            msg = composite.decodeStringElement(descriptor, 1)
            page = composite.decodeIntElement(descriptor, 2)
            pageSize = composite.decodeIntElement(descriptor, 3)
            total = composite.decodeIntElement(descriptor, 4)
            pageCount = composite.decodeIntElement(descriptor, 5)
            items = composite.decodeSerializableElement(descriptor, 6, serializers[6], null) as List<*>?
            seen = 127
        } else {
            // Otherwise keys may come in any order or be missing, so this loops until DECODE_DONE
            // and records each index read. For example, input with only code and items ends with
            // seen = 1 or 0x40 = 65. A repeated key overwrites the local value and leaves its bit
            // set.
            var loop = true
            while (loop) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> loop = false
                    0 -> {
                        code = composite.decodeIntElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        msg = composite.decodeStringElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        page = composite.decodeIntElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        pageSize = composite.decodeIntElement(descriptor, 3)
                        seen = seen or 8
                    }
                    4 -> {
                        total = composite.decodeIntElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        pageCount = composite.decodeIntElement(descriptor, 5)
                        seen = seen or 0x20
                    }
                    6 -> {
                        // The list read so far is passed as the old value, so a repeated items key
                        // reaches the element serializer together with the earlier result rather
                        // than starting from null.
                        items = composite.decodeSerializableElement(
                            descriptor,
                            6,
                            serializers[6],
                            items,
                        ) as List<*>?
                        seen = seen or 0x40
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure has to follow the last read, so the format finishes the object before the
        // constructor runs.
        composite.endStructure(descriptor)
        return CommentsResponse(seen, code, msg, page, pageSize, total, pageCount, items, null)
    }

    override fun serialize(encoder: Encoder, value: CommentsResponse) {
        val descriptor = this.descriptor
        val composite = encoder.beginStructure(descriptor)
        CommentsResponse.`write$Self`(
            self = value,
            output = composite,
            serialDesc = descriptor,
        )
        composite.endStructure(descriptor)
    }
}
