/*
 * Converts CdkMembershipDto to and from kotlinx.serialization structures with three optional
 * elements: level, expire_at and already_used. The descriptor indices set the order that
 * childSerializers, serialize and deserialize share. serialize delegates field output to
 * CdkMembershipDto.`write$Self$app_release` inside one structure. deserialize collects values plus
 * a bit mask of the indices it read, then builds the object with that mask as the first
 * constructor argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)

package app.api

import com.fenrotix.game.data.CdkMembershipDto
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object CdkMembershipDtoSerializer : GeneratedSerializer<CdkMembershipDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.fenrotix.game.data.CdkMembershipDto", this, 3).apply {
        // These strings are the keys on the wire. Locals and constructor parameters use different
        // spellings, such as expireAt for expire_at. Marking each key optional lets any of them be
        // absent.
        addElement("level", true); addElement("expire_at", true); addElement("already_used", true)
    }

    /**
     * Int, Long, Boolean, matching indices 0, 1 and 2.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(IntSerializer, LongSerializer, BooleanSerializer)

    override fun serialize(encoder: Encoder, value: CdkMembershipDto) {
        val output = encoder.beginStructure(descriptor)
        CdkMembershipDto.`write$Self$app_release`(value, output, descriptor)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): CdkMembershipDto {
        var level = 0; var expireAt = 0L; var alreadyUsed = false
        // 已解码字段的位掩码
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        if (input.decodeSequentially()) {
            level = input.decodeIntElement(descriptor, 0); expireAt = input.decodeLongElement(descriptor, 1); alreadyUsed = input.decodeBooleanElement(descriptor, 2)
            // All three elements are read in order, so the mask is 1 + 2 + 4 = 7.
            seen = 7
        } else {
            while (true) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    // With only expire_at and already_used present, seen becomes 2 or 4 = 6, and
                    // level keeps its default of 0.
                    0 -> { level = input.decodeIntElement(descriptor, 0); seen = seen or 1 }
                    1 -> { expireAt = input.decodeLongElement(descriptor, 1); seen = seen or 2 }
                    2 -> { alreadyUsed = input.decodeBooleanElement(descriptor, 2); seen = seen or 4 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        return CdkMembershipDto(seen, level, expireAt, alreadyUsed, null)
    }
}
