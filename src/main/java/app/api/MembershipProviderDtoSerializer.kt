/*
 * Reads and writes MembershipProviderDto with kotlinx.serialization through a fixed nine-element
 * descriptor. Element positions in the descriptor, the child serializer array and the decode
 * indices all line up. Decoding either reads every element in order when the decoder supports
 * sequential access, or loops over the indices the input reports. Each decoded index sets one bit
 * in a presence mask, which is passed to the DTO constructor as seen1. Encoding hands the actual
 * field writes to the DTO's write$Self between beginStructure and endStructure.
 */
package app.api

import com.fenrotix.game.data.MembershipProviderDto
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
public object MembershipProviderDtoSerializer : GeneratedSerializer<MembershipProviderDto> {
  /**
   * The strings are the wire keys, such as tier_name and can_redeem_cdk. Each element's position
   * is its index in deserialize. The true argument marks every element optional, so an absent key
   * is not rejected here.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
          "com.fenrotix.game.data.MembershipProviderDto", this, 9).apply {
    addElement("key", true)
    addElement("name", true)
    addElement("bound", true)
    addElement("active", true)
    addElement("tier_name", true)
    addElement("expire_at", true)
    addElement("creator_url", true)
    addElement("can_bind", true)
    addElement("can_redeem_cdk", true)
  }

  /**
   * Serializers are listed by element index: strings at 0, 1, 4 and 6, booleans at 2, 3, 7 and 8,
   * and a Long for expire_at at 5.
   */
  override fun childSerializers(): Array<KSerializer<*>> {
    val stringSerializer = String.serializer()
    val booleanSerializer = Boolean.serializer()
    return arrayOf(stringSerializer, stringSerializer, booleanSerializer, booleanSerializer,
            stringSerializer, Long.serializer(), stringSerializer, booleanSerializer, booleanSerializer)
  }

  override fun deserialize(decoder: Decoder): MembershipProviderDto {
    val dec = decoder.beginStructure(descriptor)
    var key: String? = null
    var name: String? = null
    var bound = false
    var active = false
    var tierName: String? = null
    var expireAt = 0L
    var creatorUrl: String? = null
    var canBind = false
    var canRedeemCdk = false
    // Bit mask of the elements that were present in the input
    var argsSize = 0
    // In sequential mode all nine elements are read strictly in descriptor order, so every element
    // counts as present.
    if (dec.decodeSequentially()) {
      key = dec.decodeStringElement(descriptor, 0)
      name = dec.decodeStringElement(descriptor, 1)
      bound = dec.decodeBooleanElement(descriptor, 2)
      active = dec.decodeBooleanElement(descriptor, 3)
      tierName = dec.decodeStringElement(descriptor, 4)
      expireAt = dec.decodeLongElement(descriptor, 5)
      creatorUrl = dec.decodeStringElement(descriptor, 6)
      canBind = dec.decodeBooleanElement(descriptor, 7)
      canRedeemCdk = dec.decodeBooleanElement(descriptor, 8)
      // 511 is 2^9 - 1 (binary 111111111), one bit for each of the nine elements.
      argsSize = 511
    } else {
      while (true) {
        // Indices arrive in whatever order the input has them; DECODE_DONE ends the loop, and any
        // index outside 0 to 8 throws UnknownFieldException.
        val i = dec.decodeElementIndex(descriptor)
        when {
          i == CompositeDecoder.DECODE_DONE -> break
          i == 0 -> {
            key = dec.decodeStringElement(descriptor, 0)
            // Each branch sets bit (1 shl index). For input holding only key and expire_at, the
            // mask is 1 or 32 = 33.
            argsSize = argsSize or 1
          }
          i == 1 -> {
            name = dec.decodeStringElement(descriptor, 1)
            argsSize = argsSize or 2
          }
          i == 2 -> {
            bound = dec.decodeBooleanElement(descriptor, 2)
            argsSize = argsSize or 4
          }
          i == 3 -> {
            active = dec.decodeBooleanElement(descriptor, 3)
            argsSize = argsSize or 8
          }
          i == 4 -> {
            tierName = dec.decodeStringElement(descriptor, 4)
            argsSize = argsSize or 16
          }
          i == 5 -> {
            expireAt = dec.decodeLongElement(descriptor, 5)
            argsSize = argsSize or 32
          }
          i == 6 -> {
            creatorUrl = dec.decodeStringElement(descriptor, 6)
            argsSize = argsSize or 64
          }
          i == 7 -> {
            canBind = dec.decodeBooleanElement(descriptor, 7)
            argsSize = argsSize or 128
          }
          i == 8 -> {
            canRedeemCdk = dec.decodeBooleanElement(descriptor, 8)
            argsSize = argsSize or 256
          }
          else -> throw UnknownFieldException(i)
        }
      }
    }
    // endStructure must close what beginStructure opened before the object is built.
    dec.endStructure(descriptor)
    // Values absent from the input keep the local defaults above (null, false or 0), and seen1
    // tells the constructor which elements were actually read.
    return MembershipProviderDto(key = key, name = name, bound = bound, active = active,
            tierName = tierName, expireAt = expireAt, creatorUrl = creatorUrl, canBind =
            canBind, canRedeemCdk = canRedeemCdk, seen1 = argsSize, serializationConstructorMarker =
            null)
  }

  override fun serialize(encoder: Encoder, value: MembershipProviderDto): Unit {
    val enc = encoder.beginStructure(descriptor)
    MembershipProviderDto.`write$Self`(value, enc, descriptor)
    enc.endStructure(descriptor)
  }
}
