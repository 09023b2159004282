/*
 * Converts DownloadResponse to and from any kotlinx.serialization format through a five-element
 * descriptor keyed by the wire names code, msg, can_download, access and downloads. deserialize
 * reads the elements either in fixed order or by index, records each element it reads in a bit
 * mask, and then passes the values and the mask to the class constructor. serialize brackets the
 * class's own write$Self call between beginStructure and endStructure. Element indices 0 to 4 must
 * stay the same across the descriptor, childSerializers and both decode paths.
 */
package app.api

import kotlinx.serialization.builtins.serializer

object DownloadResponseSerializer : kotlinx.serialization.internal.GeneratedSerializer<com.fenrotix.game.data.DownloadResponse> {

    /**
     * Every element is added with its optional flag set, so any of the five keys may be missing
     * from the input. The order of the addElement calls fixes the indices 0 to 4 that deserialize
     * uses.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.fenrotix.game.data.DownloadResponse", this, 5).apply {
            addElement("code", true)
            addElement("msg", true)
            addElement("can_download", true)
            addElement("access", true)
            addElement("downloads", true)
        }

    /**
     * Serializers are listed by element index. access uses AccessDtoSerializer, and downloads
     * reuses entry 4 of the class's `$childSerializers` array, which is the same entry deserialize
     * reads with.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(
        Int.serializer(),
        String.serializer(),
        Boolean.serializer(),
        app.api.AccessDtoSerializer,
        com.fenrotix.game.data.DownloadResponse.`$childSerializers`[4]
    )

    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): com.fenrotix.game.data.DownloadResponse {
        val dec = decoder.beginStructure(descriptor)
        val optionalChildren = com.fenrotix.game.data.DownloadResponse.`$childSerializers`
        var bitMask0: Int
        var code: Int
        var msg: String?
        var canDownload: Boolean
        var access: com.fenrotix.game.data.AccessDto?
        var downloads: kotlin.collections.List<Nothing>?
        if (dec.decodeSequentially()) {
            code = dec.decodeIntElement(descriptor, 0)
            msg = dec.decodeStringElement(descriptor, 1)
            canDownload = dec.decodeBooleanElement(descriptor, 2)
            access = dec.decodeSerializableElement(descriptor, 3, app.api.AccessDtoSerializer, null)
            @Suppress("UNCHECKED_CAST")
            downloads = dec.decodeSerializableElement(descriptor, 4, optionalChildren[4], null) as kotlin.collections.List<Nothing>?
            bitMask0 = 31
        } else {
            // Otherwise elements may arrive in any order. The locals start at zero, false or null,
            // and each decoded index ORs in its own bit. For example, input holding only code and
            // can_download ends with mask 1 or 4 = 5.
            var flag = true
            code = 0
            canDownload = false
            msg = null
            access = null
            downloads = null
            bitMask0 = 0
            while (flag) {
                when (val index = dec.decodeElementIndex(descriptor)) {
                    0 -> {
                        code = dec.decodeIntElement(descriptor, 0)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        msg = dec.decodeStringElement(descriptor, 1)
                        bitMask0 = bitMask0 or 2
                    }
                    2 -> {
                        canDownload = dec.decodeBooleanElement(descriptor, 2)
                        bitMask0 = bitMask0 or 4
                    }
                    3 -> {
                        // The current access value is handed to the decoder as the previous value,
                        // so a repeated access key updates what was already read.
                        access = dec.decodeSerializableElement(descriptor, 3, app.api.AccessDtoSerializer, access)
                        bitMask0 = bitMask0 or 8
                    }
                    4 -> {
                        @Suppress("UNCHECKED_CAST")
                        downloads = dec.decodeSerializableElement(descriptor, 4, optionalChildren[4], downloads) as kotlin.collections.List<Nothing>?
                        bitMask0 = bitMask0 or 16
                    }
                    // DECODE_DONE ends the loop, and any index outside 0 to 4 throws
                    // UnknownFieldException.
                    kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> flag = false
                    else -> throw kotlinx.serialization.UnknownFieldException(index)
                }
            }
        }
        // endStructure closes the object only after the last element has been read, and before the
        // result is built.
        dec.endStructure(descriptor)
        // The seen-fields mask lets the class fill in defaults for absent elements
        return com.fenrotix.game.data.DownloadResponse(bitMask0, code, msg, canDownload, access, downloads, null)
    }

    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: com.fenrotix.game.data.DownloadResponse) {
        val enc = encoder.beginStructure(descriptor)
        com.fenrotix.game.data.DownloadResponse.`write$Self`(value, enc, descriptor)
        enc.endStructure(descriptor)
    }
}
