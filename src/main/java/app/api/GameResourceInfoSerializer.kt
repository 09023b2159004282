/*
 * Converts GameResourceInfoDto to and from any kotlinx.serialization format under seven optional
 * wire names. The descriptor fixes each element's index, and childSerializers supplies one
 * serializer per index in the same order. deserialize reads elements by those indices and records
 * in a bit mask which ones arrived. serialize hands the object to the DTO's own write function.
 * Descriptor order, child serializer order and the bit positions in deserialize must all change
 * together.
 */
package app.api

import com.fenrotix.game.data.GameResourceInfoDto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object GameResourceInfoSerializer : GeneratedSerializer<GameResourceInfoDto> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.fenrotix.game.data.GameResourceInfoDto", this, 7).apply {
            // The trailing true on each addElement marks the element optional, so input may omit
            // any of the seven keys. The position of each call is the index used in
            // childSerializers and deserialize.
            addElement("enabled", true)
            addElement("version", true)
            addElement("updated_at", true)
            addElement("size", true)
            addElement("platforms", true)
            addElement("engine", true)
            addElement("chinese_source", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Index 4 is the only non-primitive element. Its list serializer is taken from the DTO's
        // shared child serializer array rather than built here, and deserialize casts that same
        // entry.
        val platformsSerializer = GameResourceInfoDto.`$childSerializers`[4]
        return arrayOf<KSerializer<*>>(
            Boolean.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            platformsSerializer,
            String.serializer(),
            String.serializer(),
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): GameResourceInfoDto {
        val desc = descriptor
        // Bit n is set when element n was read. For input carrying only version and size, bits 1
        // and 3 are set and the mask ends as 0b0001010, which is 10.
        var bitMask0 = 0
        var enabled = false
        
        var version: String? = null
        
        var updatedAt: String? = null
        
        var size: String? = null
        
        var platforms: List<String>? = null
        
        var engine: String? = null
        
        var chineseSource: String? = null
        
        with(decoder.beginStructure(desc)) {
            val serializers = GameResourceInfoDto.`$childSerializers`
            // A decoder returning true promises every element in index order. All seven are then
            // read straight through and all bits are set: 0b01111111 is 127.
            if (decodeSequentially()) {
                enabled = decodeBooleanElement(desc, 0)
                version = decodeStringElement(desc, 1)
                updatedAt = decodeStringElement(desc, 2)
                size = decodeStringElement(desc, 3)
                platforms = decodeSerializableElement(desc, 4, serializers[4] as KSerializer<List<String>>, null)
                engine = decodeStringElement(desc, 5)
                chineseSource = decodeStringElement(desc, 6)
                bitMask0 = 0b01111111
            } else {
                while (true) {
                    // Keys may arrive in any order. -1 means the structure has no more elements,
                    // and any other unlisted index, such as a key not in the descriptor, raises
                    // UnknownFieldException.
                    val index = decodeElementIndex(desc)
                    when (index) {
                        -1 -> break
                        0 -> {
                            enabled = decodeBooleanElement(desc, 0)
                            bitMask0 = bitMask0 or 0b00000001
                        }
                        1 -> {
                            version = decodeStringElement(desc, 1)
                            bitMask0 = bitMask0 or 0b00000010
                        }
                        2 -> {
                            updatedAt = decodeStringElement(desc, 2)
                            bitMask0 = bitMask0 or 0b00000100
                        }
                        3 -> {
                            size = decodeStringElement(desc, 3)
                            bitMask0 = bitMask0 or 0b00001000
                        }
                        4 -> {
                            // The earlier platforms value is passed in as the old value, so the
                            // decoder can combine with it or replace it if the key appears twice.
                            platforms = decodeSerializableElement(desc, 4, serializers[4] as KSerializer<List<String>>, platforms)
                            bitMask0 = bitMask0 or 0b00010000
                        }
                        5 -> {
                            engine = decodeStringElement(desc, 5)
                            bitMask0 = bitMask0 or 0b00100000
                        }
                        6 -> {
                            chineseSource = decodeStringElement(desc, 6)
                            bitMask0 = bitMask0 or 0b01000000
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
            endStructure(desc)
        }
        // Absent elements leave their locals at false or null. The mask passed first is the only
        // record of which values were actually read.
        return GameResourceInfoDto(
            bitMask0,
            enabled,
            version,
            updatedAt,
            size,
            platforms,
            engine,
            chineseSource,
            null
        )
    }

    override fun serialize(encoder: Encoder, value: GameResourceInfoDto) {
        val desc = descriptor
        with(encoder.beginStructure(desc)) {
            // Writing is delegated wholly to the DTO's write function. endStructure must follow it
            // to close the structure opened above.
            GameResourceInfoDto.`write$Self$app_release`(value, this, desc)
            endStructure(desc)
        }
    }
}
