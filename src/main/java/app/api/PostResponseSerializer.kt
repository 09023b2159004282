/*
 * Converts PostResponse, made of a code, a message and an optional post, to and from
 * kotlinx.serialization formats. The post element is described and read through
 * GamePostDtoSerializer wrapped as nullable, so an explicit null for post decodes to null instead
 * of failing. As in the other response serializers, the descriptor order drives childSerializers,
 * the decode indices and the bit mask.
 */
package app.api

import com.fenrotix.game.data.GamePostDto
import com.fenrotix.game.data.PostResponse

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object PostResponseSerializer : GeneratedSerializer<PostResponse> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.fenrotix.game.data.PostResponse", this, 3).apply {
            addElement("code", true)
            addElement("msg", true)
            addElement("post", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The nullable wrapper here matches decodeNullableSerializableElement in deserialize. Both
        // must stay nullable for a null post to be accepted.
        val nullable = GamePostDtoSerializer.nullable
        return arrayOf<KSerializer<*>>(Int.serializer(), String.serializer(), nullable)
    }

    override fun deserialize(decoder: Decoder): PostResponse {
        val desc = descriptor
        // Mask values 1, 2 and 4 stand for code, msg and post. A body with code and post but no
        // msg yields 5.
        var bitMask0 = 0
        var code = 0

        var msg: String? = null

        var post: GamePostDto? = null

        with(decoder.beginStructure(desc)) {
            // When the decoder guarantees sequential input, all three elements are read in order
            // and the mask is set to 7.
            if (decodeSequentially()) {
                code = decodeIntElement(desc, 0)
                msg = decodeStringElement(desc, 1)
                post = decodeNullableSerializableElement(desc, 2, GamePostDtoSerializer, null)
                bitMask0 = 7
            } else {
                while (true) {
                    val index = decodeElementIndex(desc)
                    when (index) {
                        -1 -> break
                        0 -> {
                            code = decodeIntElement(desc, 0)
                            bitMask0 = bitMask0 or 1
                        }
                        1 -> {
                            msg = decodeStringElement(desc, 1)
                            bitMask0 = bitMask0 or 2
                        }
                        2 -> {
                            // The previous post is offered as the old value in case the key
                            // repeats. A null post still sets bit value 4, since the key was
                            // present.
                            post = decodeNullableSerializableElement(desc, 2, GamePostDtoSerializer, post)
                            bitMask0 = bitMask0 or 4
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
            endStructure(desc)
        }
        // post stays null both when the key is absent and when it is null. Only the mask's 4 bit
        // separates those cases.
        return PostResponse(
            bitMask0,
            code,
            msg,
            post,
            null
        )
    }

    override fun serialize(encoder: Encoder, value: PostResponse) {
        val desc = descriptor
        with(encoder.beginStructure(desc)) {
            PostResponse.`write$Self$app_release`(value, this, desc)
            endStructure(desc)
        }
    }
}
