@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)

package app.api

import com.fenrotix.game.data.TrafficSyncResponse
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
import kotlinx.serialization.internal.StringSerializer

/**
 * Converts TrafficSyncResponse to and from kotlinx.serialization structures with nine optional
 * elements mixing Int, String, Long and Boolean values. The descriptor's index order is shared by
 * childSerializers, serialize and deserialize, so adding or moving an element means changing all
 * three, plus the mask bits. serialize writes through
 * TrafficSyncResponse.`write$Self$app_release`. deserialize records each decoded index as bit 1
 * shl index in a nine-bit mask and passes that mask first to the constructor.
 */
object TrafficSyncResponseSerializer : GeneratedSerializer<TrafficSyncResponse> {
    /**
     * The element count of 9 must equal the number of addElement calls. Indices run from 0 for
     * code to 8 for synced_at.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.fenrotix.game.data.TrafficSyncResponse", this, 9).apply {
        addElement("code", true); addElement("msg", true); addElement("date", true)
        addElement("used_bytes", true); addElement("limit_bytes", true); addElement("plan_name", true)
        addElement("limited", true); addElement("server_time", true); addElement("synced_at", true)
    }

    /**
     * Grouped three per line to mirror the descriptor: Int, String, String; then Long, Long,
     * String; then Boolean, Long, Long.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            IntSerializer, StringSerializer, StringSerializer,
            LongSerializer, LongSerializer, StringSerializer,
            BooleanSerializer, LongSerializer, LongSerializer
        )

    override fun serialize(encoder: Encoder, value: TrafficSyncResponse) {
        val output = encoder.beginStructure(descriptor)
        TrafficSyncResponse.`write$Self$app_release`(value, output, descriptor)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): TrafficSyncResponse {
        // Unread fields keep these defaults of 0, 0L, false or null when the constructor runs.
        var code = 0; var msg: String? = null; var date: String? = null; var usedBytes = 0L; var limitBytes = 0L; var planName: String? = null; var limited = false; var serverTime = 0L; var syncedAt = 0L
        // 已解码字段的位掩码
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        if (input.decodeSequentially()) {
            code = input.decodeIntElement(descriptor, 0); msg = input.decodeStringElement(descriptor, 1); date = input.decodeStringElement(descriptor, 2)
            usedBytes = input.decodeLongElement(descriptor, 3); limitBytes = input.decodeLongElement(descriptor, 4); planName = input.decodeStringElement(descriptor, 5)
            limited = input.decodeBooleanElement(descriptor, 6); serverTime = input.decodeLongElement(descriptor, 7); syncedAt = input.decodeLongElement(descriptor, 8)
            // All nine elements were read, so every bit is set: 2^9 − 1 = 511 = 0x1FF.
            seen = 511
        } else {
            while (true) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> { code = input.decodeIntElement(descriptor, 0); seen = seen or 1 }
                    1 -> { msg = input.decodeStringElement(descriptor, 1); seen = seen or 2 }
                    2 -> { date = input.decodeStringElement(descriptor, 2); seen = seen or 4 }
                    // From here the bits are written in hex, and each is 1 shl index. A payload
                    // with only used_bytes and limit_bytes gives 0x8 or 0x10 = 0x18 = 24.
                    3 -> { usedBytes = input.decodeLongElement(descriptor, 3); seen = seen or 0x8 }
                    4 -> { limitBytes = input.decodeLongElement(descriptor, 4); seen = seen or 0x10 }
                    5 -> { planName = input.decodeStringElement(descriptor, 5); seen = seen or 0x20 }
                    6 -> { limited = input.decodeBooleanElement(descriptor, 6); seen = seen or 0x40 }
                    7 -> { serverTime = input.decodeLongElement(descriptor, 7); seen = seen or 0x80 }
                    // 0x100 = 256 is the highest bit, for index 8. Any index the decoder returns
                    // beyond 8 falls to UnknownFieldException.
                    8 -> { syncedAt = input.decodeLongElement(descriptor, 8); seen = seen or 0x100 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // Values are passed in descriptor order after the mask, with null as the final argument.
        return TrafficSyncResponse(seen, code, msg, date, usedBytes, limitBytes, planName, limited, serverTime, syncedAt, null)
    }
}
