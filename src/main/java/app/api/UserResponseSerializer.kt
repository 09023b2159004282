/*
 * Converts UserResponse, a four-element envelope of code, msg, an optional nested user and a
 * reauth flag, to and from kotlinx.serialization formats. The nested user element is decoded
 * through UserDtoSerializer.instance, so this class depends on that serializer's companion being
 * initialized. Decoding tracks the elements it sees in a four-bit mask that goes first into the
 * UserResponse constructor. Encoding is delegated to UserResponse's write$Self$app_release.
 */
package app.api

import com.fenrotix.game.data.UserDto
import com.fenrotix.game.data.UserResponse
import kotlinx.serialization.builtins.nullable

/** Generated serializer for [UserResponse]. */
class UserResponseSerializer : kotlinx.serialization.internal.GeneratedSerializer<UserResponse> {

    companion object {
        val instance = UserResponseSerializer()

        private val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
            kotlinx.serialization.internal.PluginGeneratedSerialDescriptor(
                "com.fenrotix.game.data.UserResponse",
                instance,
                4
            ).apply {
                addElement("code", isOptional = true)
                addElement("msg", isOptional = true)
                addElement("user", isOptional = true)
                addElement("reauth", isOptional = true)
            }
    }

    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor get() = Companion.descriptor

    /**
     * Index 2 uses the nullable wrapper around UserDtoSerializer, so an explicit null for user is
     * accepted as well as an object.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        return arrayOf(
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.StringSerializer,
            UserDtoSerializer.instance.nullable,
            kotlinx.serialization.internal.BooleanSerializer
        )
    }

    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): UserResponse {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        
        // Bit mask of the elements present in the input
        var seen = 0
        var code = 0
        var msg = ""
        // user stays null when the element is absent, so a caller has to handle a UserResponse
        // without a user even if decoding succeeds.
        var user: UserDto? = null
        var reauth = false
        
        if (composite.decodeSequentially()) {
            code = composite.decodeIntElement(descriptor, 0)
            msg = composite.decodeStringElement(descriptor, 1)
            // In the sequential path there is no earlier value, so null is passed as the previous
            // value for the nested decode.
            user = composite.decodeNullableSerializableElement(descriptor, 2, UserDtoSerializer.instance, null)
            reauth = composite.decodeBooleanElement(descriptor, 3)
            // 15 is 0b1111, meaning all four elements were read.
            seen = 15
        } else {
            while (true) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> break
                    0 -> { code = composite.decodeIntElement(descriptor, 0); seen = seen or 1 }
                    1 -> { msg = composite.decodeStringElement(descriptor, 1); seen = seen or 2 }
                    // The current user is passed as the previous value, so a repeated user key
                    // hands the earlier decoded object to the decoder. Bits here are 1, 2, 4 and
                    // 8; for example, code plus user gives 5.
                    2 -> { user = composite.decodeNullableSerializableElement(descriptor, 2, UserDtoSerializer.instance, user); seen = seen or 4 }
                    3 -> { reauth = composite.decodeBooleanElement(descriptor, 3); seen = seen or 8 }
                    else -> throw kotlinx.serialization.UnknownFieldException(index)
                }
            }
        }

        composite.endStructure(descriptor)
        // The mask goes first, then code, msg, user and reauth in descriptor order, then null.
        return UserResponse(
            seen,
            code,
            msg,
            user,
            reauth,
            null
        )
    }

    /**
     * The encoder structure wraps write$Self$app_release, which writes the elements of value,
     * including the nested user.
     */
    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: UserResponse) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        
        UserResponse.`write$Self$app_release`(value, composite, descriptor)
        
        composite.endStructure(descriptor)
    }
}
