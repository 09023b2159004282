/*
 * Reads and writes DeviceStatusResponse through kotlinx.serialization; the object holds a status
 * code and message plus ban, lock, failure-count and server-time fields. The descriptor lists
 * eight optional elements, and childSerializers and both directions of conversion share their
 * indices. deserialize gathers values into locals while setting one mask bit per element read,
 * then passes the mask and values to the class constructor. serialize brackets a call to
 * DeviceStatusResponse.write$Self between beginStructure and endStructure.
 */
package app.api

import com.fenrotix.game.data.DeviceStatusResponse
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

public object DeviceStatusResponseSerializer : GeneratedSerializer<DeviceStatusResponse> {

    /**
     * The order here fixes the bit each element sets: ban_until is index 4 with bit 0x10, and
     * server_time is index 7 with bit 0x80. All elements are optional, so an absent key is
     * allowed.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.fenrotix.game.data.DeviceStatusResponse", this, 8).apply {
            addElement("code", true)
            addElement("msg", true)
            addElement("banned", true)
            addElement("permanent", true)
            addElement("ban_until", true)
            addElement("lock_level", true)
            addElement("fail_count", true)
            addElement("server_time", true)
        }

    /**
     * These kinds must match the typed decode calls below at the same indices: ban_until and
     * server_time are Long, and the rest are Int, String or Boolean.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        IntSerializer,
        StringSerializer,
        BooleanSerializer,
        BooleanSerializer,
        LongSerializer,
        IntSerializer,
        IntSerializer,
        LongSerializer,
    )

    override fun deserialize(decoder: Decoder): DeviceStatusResponse {
        val descriptor = this.descriptor
        val composite = decoder.beginStructure(descriptor)
        // Bit i is set once element i has been read; unset elements take the class defaults.
        var seen = 0
        var code = 0
        var msg: String? = null
        var banned = false
        var permanent = false
        var banUntil = 0L
        var lockLevel = 0
        var failCount = 0
        var serverTime = 0L
        // A sequential format supplies all eight elements in order, so the mask becomes 255, with
        // the low eight bits all set.
        if (composite.decodeSequentially()) {
            code = composite.decodeIntElement(descriptor, 0)
            msg = composite.decodeStringElement(descriptor, 1)
            banned = composite.decodeBooleanElement(descriptor, 2)
            permanent = composite.decodeBooleanElement(descriptor, 3)
            banUntil = composite.decodeLongElement(descriptor, 4)
            lockLevel = composite.decodeIntElement(descriptor, 5)
            failCount = composite.decodeIntElement(descriptor, 6)
            serverTime = composite.decodeLongElement(descriptor, 7)
            seen = 255
        } else {
            // Otherwise each index from decodeElementIndex is read with the matching typed call
            // until DECODE_DONE. A response carrying only banned and ban_until ends with seen = 4
            // or 0x10 = 20, leaving the other locals at their starting values and their bits
            // clear.
            var loop = true
            while (loop) {
                // Any index outside 0 to 7, other than DECODE_DONE, falls through to
                // UnknownFieldException and aborts the whole decode.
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
                        banned = composite.decodeBooleanElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        permanent = composite.decodeBooleanElement(descriptor, 3)
                        seen = seen or 8
                    }
                    4 -> {
                        banUntil = composite.decodeLongElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        lockLevel = composite.decodeIntElement(descriptor, 5)
                        seen = seen or 0x20
                    }
                    6 -> {
                        failCount = composite.decodeIntElement(descriptor, 6)
                        seen = seen or 0x40
                    }
                    7 -> {
                        serverTime = composite.decodeLongElement(descriptor, 7)
                        seen = seen or 0x80
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)
        // The mask goes first, ahead of the eight values it describes, and the final argument is
        // passed as null.
        return DeviceStatusResponse(
            seen, code, msg, banned, permanent, banUntil, lockLevel, failCount, serverTime, null,
        )
    }

    /**
     * All field output goes through DeviceStatusResponse.write$Self. This method only opens the
     * structure before that call and closes it after.
     */
    override fun serialize(encoder: Encoder, value: DeviceStatusResponse) {
        val descriptor = this.descriptor
        val composite = encoder.beginStructure(descriptor)
        DeviceStatusResponse.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
