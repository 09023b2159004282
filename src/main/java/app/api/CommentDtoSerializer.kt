/*
 * Converts CommentDto values to and from any kotlinx.serialization format through a seven-element
 * descriptor whose element names are the keys on the wire. deserialize either reads every element
 * in declaration order or takes whatever indexes the decoder reports. It records each element it
 * sees as one bit of an Int mask and passes that mask, then the decoded values, to the CommentDto
 * constructor. serialize opens a structure, lets CommentDto's write$Self$app_release write the
 * elements, and closes it. The companion holds the single descriptor and instance that every call
 * shares.
 */
package app.api

import com.fenrotix.game.data.CommentDto

/** Generated serializer for [CommentDto]. */
class CommentDtoSerializer : kotlinx.serialization.internal.GeneratedSerializer<CommentDto> {

    companion object {
        /**
         * Declared before descriptor so that the descriptor builder below receives an already
         * constructed serializer and not null during companion initialization.
         */
        val instance = CommentDtoSerializer()

        /**
         * The order of the addElement calls fixes the indexes 0 to 6 used by childSerializers,
         * both decode paths and the seen bits. Every element is optional, so the input may leave
         * out any of them.
         */
        private val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
            kotlinx.serialization.internal.PluginGeneratedSerialDescriptor(
                "com.fenrotix.game.data.CommentDto",
                instance,
                7
            ).apply {
                addElement("id", isOptional = true)
                addElement("post_id", isOptional = true)
                addElement("post_title", isOptional = true)
                addElement("post_url", isOptional = true)
                addElement("content", isOptional = true)
                addElement("content_html", isOptional = true)
                addElement("post_time", isOptional = true)
            }
    }

    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor get() = Companion.descriptor

    /**
     * Entry i is the serializer for descriptor element i, so this array has to keep the same order
     * and types as the addElement calls and the decode calls.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        return arrayOf(
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.LongSerializer
        )
    }

    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): CommentDto {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        
        // Bit mask of the elements present in the input
        var seen = 0
        // These defaults stay in place for any element missing from the input in the unordered
        // path: 0 for the ints, empty strings, and 0L for the time.
        var id = 0
        var postId = 0
        var postTitle = ""
        var postUrl = ""
        var content = ""
        var contentHtml = ""
        var postTime = 0L
        
        // The sequential path is taken only when the decoder promises all seven elements in
        // declaration order. Each element is therefore read by fixed index, and seen becomes 127
        // (0x7F), which has all seven bits set.
        if (composite.decodeSequentially()) {
            id = composite.decodeIntElement(descriptor, 0)
            postId = composite.decodeIntElement(descriptor, 1)
            postTitle = composite.decodeStringElement(descriptor, 2)
            postUrl = composite.decodeStringElement(descriptor, 3)
            content = composite.decodeStringElement(descriptor, 4)
            contentHtml = composite.decodeStringElement(descriptor, 5)
            postTime = composite.decodeLongElement(descriptor, 6)
            seen = 127
        } else {
            // The loop runs until DECODE_DONE, and each reported index sets bit (1 shl index). For
            // example, input holding only id and content gives 0x1 or 0x10 = 17. A repeated key
            // overwrites the earlier value without changing the mask, and an index outside 0..6
            // throws UnknownFieldException.
            while (true) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> break
                    0 -> { id = composite.decodeIntElement(descriptor, 0); seen = seen or 0x1 }
                    1 -> { postId = composite.decodeIntElement(descriptor, 1); seen = seen or 0x2 }
                    2 -> { postTitle = composite.decodeStringElement(descriptor, 2); seen = seen or 0x4 }
                    3 -> { postUrl = composite.decodeStringElement(descriptor, 3); seen = seen or 0x8 }
                    4 -> { content = composite.decodeStringElement(descriptor, 4); seen = seen or 0x10 }
                    5 -> { contentHtml = composite.decodeStringElement(descriptor, 5); seen = seen or 0x20 }
                    6 -> { postTime = composite.decodeLongElement(descriptor, 6); seen = seen or 0x40 }
                    else -> throw kotlinx.serialization.UnknownFieldException(index)
                }
            }
        }

        // Pairs with the beginStructure call above on the same descriptor, so the decoder sees the
        // structure closed before the value is handed back.
        composite.endStructure(descriptor)
        // The mask comes first, then the seven values in descriptor order, then null as the final
        // argument.
        return CommentDto(
            seen,
            id,
            postId,
            postTitle,
            postUrl,
            content,
            contentHtml,
            postTime,
            null
        )
    }

    /**
     * The individual elements are written by CommentDto's write$Self$app_release. This method only
     * brackets that call with beginStructure and endStructure on the shared descriptor.
     */
    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: CommentDto) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        
        CommentDto.`write$Self$app_release`(value, composite, descriptor)
        
        composite.endStructure(descriptor)
    }
}
