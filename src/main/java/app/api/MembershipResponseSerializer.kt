/*
 * Reads and writes MembershipResponse with a six-element descriptor: code, msg, an optional user,
 * a tiers list, creator_url and a providers list. The list serializers are reused from the
 * response class's own $childSerializers, and the user element uses UserDtoSerializer made
 * nullable. Decoding follows the same two paths as the other serializers here. It either reads
 * elements sequentially or loops over indices, building a presence mask passed as seen1. Encoding
 * is delegated to write$Self.
 */
package app.api

import com.fenrotix.game.data.MembershipLevelDto
import com.fenrotix.game.data.MembershipProviderDto
import com.fenrotix.game.data.MembershipResponse
import com.fenrotix.game.data.UserDto
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
public object MembershipResponseSerializer : GeneratedSerializer<MembershipResponse> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
          "com.fenrotix.game.data.MembershipResponse", this, 6).apply {
    addElement("code", true)
    addElement("msg", true)
    addElement("user", true)
    addElement("tiers", true)
    addElement("creator_url", true)
    addElement("providers", true)
  }

  override fun childSerializers(): Array<KSerializer<*>> {
    // Only indices 3 and 5 are taken from the class array, giving the list serializers for tiers
    // and providers. The scalar elements get fresh built-in serializers.
    val serializers = MembershipResponse.`$childSerializers`
    val userSerializer = UserDtoSerializer.nullable
    val tiersSerializer = serializers[3]
    val providersSerializer = serializers[5]
    val stringSerializer = String.serializer()
    return arrayOf(Int.serializer(), stringSerializer, userSerializer, tiersSerializer,
            stringSerializer, providersSerializer)
  }

  @Suppress("UNCHECKED_CAST")
  override fun deserialize(decoder: Decoder): MembershipResponse {
    val dec = decoder.beginStructure(descriptor)
    // The array is built once per decode so the list serializers can be looked up by index. The
    // casts are unchecked, so the element types must match $childSerializers.
    val childArgs = childSerializers()
    var code = 0
    var msg: String? = null
    var user: UserDto? = null
    var tiers: List<MembershipLevelDto?>? = null
    var creatorUrl: String? = null
    var providers: List<MembershipProviderDto?>? = null
    // Bit mask of the elements that were present in the input
    var argsSize = 0
    if (dec.decodeSequentially()) {
      code = dec.decodeIntElement(descriptor, 0)
      msg = dec.decodeStringElement(descriptor, 1)
      // The user element may be an explicit null, so it is decoded as nullable. The other string
      // and list elements are not.
      user = dec.decodeNullableSerializableElement(descriptor, 2, UserDtoSerializer, null)
      tiers = dec.decodeSerializableElement(descriptor, 3,
              childArgs[3] as KSerializer<List<MembershipLevelDto?>>, null)
      creatorUrl = dec.decodeStringElement(descriptor, 4)
      providers = dec.decodeSerializableElement(descriptor, 5,
              childArgs[5] as KSerializer<List<MembershipProviderDto?>>, null)
      // 63 is 2^6 - 1, with all six presence bits set.
      argsSize = 63
    } else {
      while (true) {
        val i = dec.decodeElementIndex(descriptor)
        when {
          i == CompositeDecoder.DECODE_DONE -> break
          i == 0 -> {
            code = dec.decodeIntElement(descriptor, 0)
            argsSize = argsSize or 1
          }
          i == 1 -> {
            msg = dec.decodeStringElement(descriptor, 1)
            argsSize = argsSize or 2
          }
          i == 2 -> {
            // The value decoded so far is passed as previousValue. The sequential path passes null
            // instead because each element is read exactly once.
            user = dec.decodeNullableSerializableElement(descriptor, 2, UserDtoSerializer, user)
            argsSize = argsSize or 4
          }
          i == 3 -> {
            tiers = dec.decodeSerializableElement(descriptor, 3,
                    childArgs[3] as KSerializer<List<MembershipLevelDto?>>, tiers)
            argsSize = argsSize or 8
          }
          i == 4 -> {
            creatorUrl = dec.decodeStringElement(descriptor, 4)
            argsSize = argsSize or 16
          }
          i == 5 -> {
            providers = dec.decodeSerializableElement(descriptor, 5,
                    childArgs[5] as KSerializer<List<MembershipProviderDto?>>, providers)
            argsSize = argsSize or 32
          }
          else -> throw UnknownFieldException(i)
        }
      }
    }
    dec.endStructure(descriptor)
    // The mask tells the constructor which of the six elements were present. For example, code
    // plus providers gives 1 or 32 = 33.
    return MembershipResponse(code = code, msg = msg, user = user, tiers = tiers, creatorUrl =
            creatorUrl, providers = providers, seen1 = argsSize, serializationConstructorMarker =
            null)
  }

  override fun serialize(encoder: Encoder, value: MembershipResponse): Unit {
    val enc = encoder.beginStructure(descriptor)
    MembershipResponse.`write$Self`(value, enc, descriptor)
    enc.endStructure(descriptor)
  }
}
