/*
 * Converts DownloadDto, made of four string elements and one boolean, to and from
 * kotlinx.serialization formats. The descriptor's five optional elements define the indices that
 * childSerializers, the decoding loop and the mask bits all follow. Decoding collects values and a
 * presence bitmask, then builds the object once the structure closes. Encoding lets
 * DownloadDto.write$Self emit the fields inside an open structure.
 */
package app.api

import com.fenrotix.game.data.DownloadDto
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

public object DownloadDtoSerializer : GeneratedSerializer<DownloadDto> {

    /**
     * label_from_theme at index 4 is the only boolean, and indices 0 to 3 are all strings.
     * Reordering those four names here would therefore silently cross the decoded values rather
     * than fail.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.fenrotix.game.data.DownloadDto", this, 5).apply {
            addElement("key", true)
            addElement("label", true)
            addElement("url", true)
            addElement("type", true)
            addElement("label_from_theme", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        BooleanSerializer,
    )

    override fun deserialize(decoder: Decoder): DownloadDto {
        val descriptor = this.descriptor
        val composite = decoder.beginStructure(descriptor)
        // Bit i is set once element i has been read; unset elements take the class defaults.
        var seen = 0
        var key: String? = null
        var label: String? = null
        var url: String? = null
        var type: String? = null
        var labelFromTheme = false
        // In sequential mode all five elements are read in order, and seen is 31, binary 11111.
        if (composite.decodeSequentially()) {
            key = composite.decodeStringElement(descriptor, 0)
            label = composite.decodeStringElement(descriptor, 1)
            url = composite.decodeStringElement(descriptor, 2)
            type = composite.decodeStringElement(descriptor, 3)
            labelFromTheme = composite.decodeBooleanElement(descriptor, 4)
            seen = 31
        } else {
            // Keyed input may skip elements. For a payload with just url and type, the loop sets
            // seen = 4 or 8 = 12 and leaves key, label and labelFromTheme at null, null and false.
            var loop = true
            while (loop) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> loop = false
                    0 -> {
                        key = composite.decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        label = composite.decodeStringElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        url = composite.decodeStringElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        type = composite.decodeStringElement(descriptor, 3)
                        seen = seen or 8
                    }
                    4 -> {
                        labelFromTheme = composite.decodeBooleanElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // The structure is closed before the constructor call, which then receives the mask, the
        // five values and a null final argument.
        composite.endStructure(descriptor)
        return DownloadDto(seen, key, label, url, type, labelFromTheme, null)
    }

    override fun serialize(encoder: Encoder, value: DownloadDto) {
        val descriptor = this.descriptor
        val composite = encoder.beginStructure(descriptor)
        DownloadDto.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
