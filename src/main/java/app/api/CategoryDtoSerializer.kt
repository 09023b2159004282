/*
 * Converts CategoryDto to and from kotlinx.serialization structures using four optional elements:
 * id, name, url and count. The descriptor fixes each element's index, and childSerializers,
 * serialize and deserialize all rely on that same order. serialize writes the fields through
 * CategoryDto.`write$Self$app_release` between beginStructure and endStructure. deserialize fills
 * locals, records each decoded index in a bit mask, and passes that mask first to the CategoryDto
 * constructor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)

package app.api

import com.fenrotix.game.data.CategoryDto
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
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

// 分类
object CategoryDtoSerializer : GeneratedSerializer<CategoryDto> {
    /**
     * The second argument to addElement marks each element optional, so a payload without one of
     * these keys is still accepted.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.fenrotix.game.data.CategoryDto", this, 4).apply {
        addElement("id", true); addElement("name", true); addElement("url", true); addElement("count", true)
    }

    /**
     * Order must match the descriptor indices: elements 0 and 3 are Int, and 1 and 2 are String.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(IntSerializer, StringSerializer, StringSerializer, IntSerializer)

    override fun serialize(encoder: Encoder, value: CategoryDto) {
        val output = encoder.beginStructure(descriptor)
        CategoryDto.`write$Self$app_release`(value, output, descriptor)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): CategoryDto {
        var id = 0; var name: String? = null; var url: String? = null; var count = 0
        // 已解码字段的位掩码
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        if (input.decodeSequentially()) {
            id = input.decodeIntElement(descriptor, 0); name = input.decodeStringElement(descriptor, 1); url = input.decodeStringElement(descriptor, 2); count = input.decodeIntElement(descriptor, 3)
            // Sequential mode reads every element in index order, so all four bits are set: 1 + 2
            // + 4 + 8 = 15.
            seen = 15
        } else {
            while (true) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    // Each index sets its own bit. A payload with only name and count ends with
                    // seen = 2 or 8 = 10, while id stays 0 and url stays null. A repeated key
                    // overwrites the value, and its bit stays set.
                    0 -> { id = input.decodeIntElement(descriptor, 0); seen = seen or 1 }
                    1 -> { name = input.decodeStringElement(descriptor, 1); seen = seen or 2 }
                    2 -> { url = input.decodeStringElement(descriptor, 2); seen = seen or 4 }
                    3 -> { count = input.decodeIntElement(descriptor, 3); seen = seen or 8 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        return CategoryDto(seen, id, name, url, count, null)
    }
}
