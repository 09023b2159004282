/*
 * Reads and writes PostsResponse, a paged list of PostDto, with a seven-element descriptor. The
 * elements are code, msg, four integer paging fields and an items list. Decoding reads
 * sequentially or loops over reported indices, and each present element sets one bit in a mask
 * passed to the constructor as seen1. Encoding delegates to write$Self between beginStructure and
 * endStructure.
 */
package app.api

import com.fenrotix.game.data.PostDto
import com.fenrotix.game.data.PostsResponse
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
public object PostsResponseSerializer : GeneratedSerializer<PostsResponse> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
          "com.fenrotix.game.data.PostsResponse", this, 7).apply {
    addElement("code", true)
    addElement("msg", true)
    addElement("page", true)
    addElement("page_size", true)
    addElement("total", true)
    addElement("page_count", true)
    addElement("items", true)
  }

  override fun childSerializers(): Array<KSerializer<*>> {
    // Only the items list serializer, at index 6, comes from the class's own array. Every other
    // element is a built-in Int or String serializer.
    val itemsSerializer = PostsResponse.`$childSerializers`[6]
    val intSerializer = Int.serializer()
    return arrayOf(intSerializer, String.serializer(), intSerializer, intSerializer, intSerializer,
            intSerializer, itemsSerializer)
  }

  @Suppress("UNCHECKED_CAST")
  override fun deserialize(decoder: Decoder): PostsResponse {
    val dec = decoder.beginStructure(descriptor)
    // This array is indexed by element position; the unchecked cast at index 6 relies on it
    // holding a List<PostDto?> serializer.
    val childArgs = childSerializers()
    var code = 0
    var msg: String? = null
    var page = 0
    var pageSize = 0
    var total = 0
    var pageCount = 0
    var items: List<PostDto?>? = null
    // Bit mask of the elements that were present in the input
    var argsSize = 0
    // In sequential mode the page fields are read in descriptor order, and items is read last.
    if (dec.decodeSequentially()) {
      code = dec.decodeIntElement(descriptor, 0)
      msg = dec.decodeStringElement(descriptor, 1)
      page = dec.decodeIntElement(descriptor, 2)
      pageSize = dec.decodeIntElement(descriptor, 3)
      total = dec.decodeIntElement(descriptor, 4)
      pageCount = dec.decodeIntElement(descriptor, 5)
      items = dec.decodeSerializableElement(descriptor, 6,
              childArgs[6] as KSerializer<List<PostDto?>>, null)
      // 127 is 2^7 - 1, so all seven elements are marked present.
      argsSize = 127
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
            page = dec.decodeIntElement(descriptor, 2)
            argsSize = argsSize or 4
          }
          i == 3 -> {
            pageSize = dec.decodeIntElement(descriptor, 3)
            argsSize = argsSize or 8
          }
          i == 4 -> {
            total = dec.decodeIntElement(descriptor, 4)
            argsSize = argsSize or 16
          }
          // The branch order does not matter, since each index matches at most one branch. Item
          // bit 64 and pageCount bit 32 still follow 1 shl index.
          i == 6 -> {
            items = dec.decodeSerializableElement(descriptor, 6,
                    childArgs[6] as KSerializer<List<PostDto?>>, items)
            argsSize = argsSize or 64
          }
          i == 5 -> {
            pageCount = dec.decodeIntElement(descriptor, 5)
            argsSize = argsSize or 32
          }
          else -> throw UnknownFieldException(i)
        }
      }
    }
    dec.endStructure(descriptor)
    // Unread integers stay 0 and unread msg or items stay null. For example, input with only page
    // and items yields seen1 = 4 or 64 = 68.
    return PostsResponse(code = code, msg = msg, page = page, pageSize = pageSize, total =
            total, pageCount = pageCount, items = items, seen1 = argsSize,
            serializationConstructorMarker = null)
  }

  override fun serialize(encoder: Encoder, value: PostsResponse): Unit {
    val enc = encoder.beginStructure(descriptor)
    PostsResponse.`write$Self`(value, enc, descriptor)
    enc.endStructure(descriptor)
  }
}
