@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)

package app.api

import com.fenrotix.game.data.CdkMembershipDto
import com.fenrotix.game.data.CdkRedeemResponse
import com.fenrotix.game.data.UserDto
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Converts CdkRedeemResponse to and from kotlinx.serialization structures: an Int code, a String
 * msg, and two nested objects, membership and user, that may be null. The nested values go through
 * CdkMembershipDtoSerializer and UserDtoSerializer, so their element layouts come from those
 * serializers. serialize writes through CdkRedeemResponse.`write$Self$app_release`. deserialize
 * tracks which of the four indices were read in a bit mask and passes it first to the constructor.
 */
object CdkRedeemResponseSerializer : GeneratedSerializer<CdkRedeemResponse> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.fenrotix.game.data.CdkRedeemResponse", this, 4).apply {
        addElement("code", true); addElement("msg", true); addElement("membership", true); addElement("user", true)
    }

    /**
     * The nullable wrappers let membership and user decode an explicit null as well as a full
     * object, matching the nullable calls in deserialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(IntSerializer, StringSerializer, CdkMembershipDtoSerializer.nullable, UserDtoSerializer.nullable)

    override fun serialize(encoder: Encoder, value: CdkRedeemResponse) {
        val output = encoder.beginStructure(descriptor)
        CdkRedeemResponse.`write$Self$app_release`(value, output, descriptor)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): CdkRedeemResponse {
        // membership and user start as null, so a response that omits them yields null fields.
        var code = 0; var msg: String? = null; var membership: CdkMembershipDto? = null; var user: UserDto? = null
        // 已解码字段的位掩码
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        if (input.decodeSequentially()) {
            code = input.decodeIntElement(descriptor, 0); msg = input.decodeStringElement(descriptor, 1)
            // In sequential mode each element is read exactly once, so null is passed as the
            // previous value.
            membership = input.decodeNullableSerializableElement(descriptor, 2, CdkMembershipDtoSerializer, null)
            user = input.decodeNullableSerializableElement(descriptor, 3, UserDtoSerializer, null)
            // All four elements were read, so the mask is 1 + 2 + 4 + 8 = 15.
            seen = 15
        } else {
            while (true) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> { code = input.decodeIntElement(descriptor, 0); seen = seen or 1 }
                    1 -> { msg = input.decodeStringElement(descriptor, 1); seen = seen or 2 }
                    // The current local is passed as the previous value, so if a key repeats,
                    // decodeNullableSerializableElement receives the object decoded earlier. A
                    // response carrying only code and user ends with seen = 1 or 8 = 9.
                    2 -> { membership = input.decodeNullableSerializableElement(descriptor, 2, CdkMembershipDtoSerializer, membership); seen = seen or 4 }
                    3 -> { user = input.decodeNullableSerializableElement(descriptor, 3, UserDtoSerializer, user); seen = seen or 8 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // The trailing null is the last constructor argument. The mask tells the constructor which
        // of the four values were actually decoded.
        return CdkRedeemResponse(seen, code, msg, membership, user, null)
    }
}
