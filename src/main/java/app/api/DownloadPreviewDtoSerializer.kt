/*
 * Serializes DownloadPreviewDto, a pair of booleans, with kotlinx.serialization. Two optional
 * elements, has_download at index 0 and can_download at index 1, define both the child serializer
 * order and the mask bits used when reading. Writing is delegated to DownloadPreviewDto.write$Self
 * inside an open structure.
 */
package app.api

import com.fenrotix.game.data.DownloadPreviewDto
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

public object DownloadPreviewDtoSerializer : GeneratedSerializer<DownloadPreviewDto> {

    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.fenrotix.game.data.DownloadPreviewDto", this, 2).apply {
            addElement("has_download", true)
            addElement("can_download", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        BooleanSerializer,
        BooleanSerializer,
    )

    override fun deserialize(decoder: Decoder): DownloadPreviewDto {
        val descriptor = this.descriptor
        val composite = decoder.beginStructure(descriptor)
        // Bit i is set once element i has been read; unset elements take the class defaults.
        var seen = 0
        var hasDownload = false
        var canDownload = false
        // A sequential decoder yields both booleans in order, so seen is 3, with both low bits
        // set.
        if (composite.decodeSequentially()) {
            hasDownload = composite.decodeBooleanElement(descriptor, 0)
            canDownload = composite.decodeBooleanElement(descriptor, 1)
            seen = 3
        } else {
            // Keyed decoding may see either key, both or neither. Input with only can_download
            // gives seen = 2 and leaves hasDownload false, while any index other than 0 or 1
            // throws UnknownFieldException.
            var loop = true
            while (loop) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> loop = false
                    0 -> {
                        hasDownload = composite.decodeBooleanElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        canDownload = composite.decodeBooleanElement(descriptor, 1)
                        seen = seen or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)
        // The two-bit mask comes before the values, and the last argument is null.
        return DownloadPreviewDto(seen, hasDownload, canDownload, null)
    }

    /**
     * Only the structure bracketing happens here; the field output belongs to write$Self.
     */
    override fun serialize(encoder: Encoder, value: DownloadPreviewDto) {
        val descriptor = this.descriptor
        val composite = encoder.beginStructure(descriptor)
        DownloadPreviewDto.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
