@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)

package app.api

import com.fenrotix.game.data.TierDto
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

/**
 * Converts TierDto to and from kotlinx.serialization structures with three optional elements:
 * tier_id, name and level. childSerializers, serialize and deserialize all follow the descriptor's
 * index order. serialize delegates field output to TierDto.`write$Self$app_release`. deserialize
 * decodes into locals while setting one mask bit per index, then passes the mask and values to the
 * TierDto constructor.
 */
object TierDtoSerializer : GeneratedSerializer<TierDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.fenrotix.game.data.TierDto", this, 3).apply {
        // tier_id is the wire key for the tierId value. Being optional, it may be missing, and
        // tierId then stays null.
        addElement("tier_id", true); addElement("name", true); addElement("level", true)
    }

    /**
     * Two Strings then an Int, matching indices 0, 1 and 2.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(StringSerializer, StringSerializer, IntSerializer)

    override fun serialize(encoder: Encoder, value: TierDto) {
        val output = encoder.beginStructure(descriptor)
        TierDto.`write$Self$app_release`(value, output, descriptor)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): TierDto {
        var tierId: String? = null; var name: String? = null; var level = 0
        // 已解码字段的位掩码
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        if (input.decodeSequentially()) {
            tierId = input.decodeStringElement(descriptor, 0); name = input.decodeStringElement(descriptor, 1); level = input.decodeIntElement(descriptor, 2)
            // Every element is read in order, so the mask is 1 + 2 + 4 = 7.
            seen = 7
        } else {
            while (true) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    // If only level arrives, seen ends as 4 and both strings stay null. A
                    // duplicate key keeps its bit set and takes the later value.
                    0 -> { tierId = input.decodeStringElement(descriptor, 0); seen = seen or 1 }
                    1 -> { name = input.decodeStringElement(descriptor, 1); seen = seen or 2 }
                    2 -> { level = input.decodeIntElement(descriptor, 2); seen = seen or 4 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        return TierDto(seen, tierId, name, level, null)
    }
}
