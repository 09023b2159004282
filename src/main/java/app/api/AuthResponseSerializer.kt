/*
 * Converts AuthResponse to and from kotlinx.serialization formats using ten elements: a result
 * code and message, a token with its expiry, an optional nested user, ban flags with an end time,
 * and lock and failure counters. Decoding works the same way as for AccessDto. A sequential read
 * fills every element in index order; otherwise an index-driven loop fills only the elements
 * present and records each in a ten-bit mask. The nested user is decoded through
 * UserDtoSerializer. Encoding hands all field writing to AuthResponse's write$Self.
 */
package app.api

import com.fenrotix.game.data.AuthResponse
import com.fenrotix.game.data.UserDto
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object AuthResponseSerializer : GeneratedSerializer<AuthResponse> {
    /**
     * All ten elements are optional, and their order fixes indices 0 to 9. The when branches, the
     * mask bits and childSerializers all depend on that order, so inserting an element shifts
     * every later bit.
     */
    override val descriptor = PluginGeneratedSerialDescriptor("com.fenrotix.game.data.AuthResponse", this, 10).apply {
        addElement("code", true)
        addElement("msg", true)
        addElement("token", true)
        addElement("expires_at", true)
        addElement("user", true)
        addElement("banned", true)
        addElement("permanent", true)
        addElement("ban_until", true)
        addElement("lock_level", true)
        addElement("fail_count", true)
    }

    /**
     * The user entry is the only nullable child, wrapped with .nullable so that an explicit null
     * user can be encoded and decoded.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        IntSerializer,
        StringSerializer,
        StringSerializer,
        LongSerializer,
        UserDtoSerializer.nullable,
        BooleanSerializer,
        BooleanSerializer,
        LongSerializer,
        IntSerializer,
        IntSerializer,
    )

    override fun deserialize(decoder: Decoder): AuthResponse {
        val dec = decoder.beginStructure(descriptor)
        // These locals start unassigned; both branches below assign every one before the
        // constructor call.
        var code: Int
        var msg: String?
        var token: String?
        var expiresAt: Long
        var user: UserDto?
        var banned: Boolean
        var permanent: Boolean
        var banUntil: Long
        var lockLevel: Int
        var failCount: Int
        var state: Int
        // In sequential mode all ten elements are read in index order, and state = 1023 (2^10 − 1)
        // marks every one as present.
        if (dec.decodeSequentially()) {
            code = dec.decodeIntElement(descriptor, 0)
            msg = dec.decodeStringElement(descriptor, 1)
            token = dec.decodeStringElement(descriptor, 2)
            expiresAt = dec.decodeLongElement(descriptor, 3)
            // No earlier user exists on this path, so null is passed as the previous value.
            user = dec.decodeNullableSerializableElement(descriptor, 4, UserDtoSerializer, null)
            banned = dec.decodeBooleanElement(descriptor, 5)
            permanent = dec.decodeBooleanElement(descriptor, 6)
            banUntil = dec.decodeLongElement(descriptor, 7)
            lockLevel = dec.decodeIntElement(descriptor, 8)
            failCount = dec.decodeIntElement(descriptor, 9)
            state = 1023
        } else {
            // These defaults remain for any element missing from the input, and that element's
            // mask bit stays 0.
            code = 0
            msg = null
            token = null
            expiresAt = 0L
            user = null
            banned = false
            permanent = false
            banUntil = 0L
            lockLevel = 0
            failCount = 0
            state = 0
            var running = true
            while (running) {
                // Index n sets bit 2^n. For example, a response with only code, msg and banned
                // ends with state = 1 + 2 + 32 = 35.
                when (val index = dec.decodeElementIndex(descriptor)) {
                    -1 -> running = false
                    0 -> {
                        code = dec.decodeIntElement(descriptor, 0)
                        state = state or 1
                    }
                    1 -> {
                        msg = dec.decodeStringElement(descriptor, 1)
                        state = state or 2
                    }
                    2 -> {
                        token = dec.decodeStringElement(descriptor, 2)
                        state = state or 4
                    }
                    3 -> {
                        expiresAt = dec.decodeLongElement(descriptor, 3)
                        state = state or 8
                    }
                    4 -> {
                        // The user read so far is passed as previousValue, so if the element
                        // appears more than once the decoder receives the earlier object.
                        user = dec.decodeNullableSerializableElement(descriptor, 4, UserDtoSerializer, user)
                        state = state or 16
                    }
                    5 -> {
                        banned = dec.decodeBooleanElement(descriptor, 5)
                        state = state or 32
                    }
                    6 -> {
                        permanent = dec.decodeBooleanElement(descriptor, 6)
                        state = state or 64
                    }
                    7 -> {
                        banUntil = dec.decodeLongElement(descriptor, 7)
                        state = state or 128
                    }
                    8 -> {
                        lockLevel = dec.decodeIntElement(descriptor, 8)
                        state = state or 256
                    }
                    9 -> {
                        failCount = dec.decodeIntElement(descriptor, 9)
                        // 512 is bit 9, the highest, so a response with every element ends at
                        // 1023, the same as the sequential path.
                        state = state or 512
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // The structure is closed only after the loop sees -1, so every element has been consumed
        // by then.
        dec.endStructure(descriptor)
        // The seen-fields mask lets missing elements take their declared defaults
        return AuthResponse(state, code, msg, token, expiresAt, user, banned, permanent, banUntil, lockLevel, failCount, null)
    }

    /**
     * write$Self must run between beginStructure and endStructure, since it writes into the
     * encoder opened here.
     */
    override fun serialize(encoder: Encoder, value: AuthResponse) {
        val enc = encoder.beginStructure(descriptor)
        AuthResponse.`write$Self`(value, enc, descriptor)
        enc.endStructure(descriptor)
    }
}
