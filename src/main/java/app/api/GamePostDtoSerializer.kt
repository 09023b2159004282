/*
 * Converts GamePostDto to and from any kotlinx.serialization format by describing it as 34
 * optional elements. Those element indices tie together the descriptor, childSerializers and
 * deserialize. deserialize reads each element into a local, either in fixed index order when the
 * decoder allows it or in whatever order decodeElementIndex reports, and records each read in one
 * of two presence masks. The masks and all 34 values are then passed to the GamePostDto
 * constructor in index order. serialize only opens and closes the structure and leaves element
 * writing to GamePostDto's own write method. The file-level suppression and opt-in let this code
 * reach internal serialization classes and GamePostDto's non-public members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.api

import com.fenrotix.game.data.AccessDto
import com.fenrotix.game.data.CategoryDto
import com.fenrotix.game.data.DownloadPreviewDto
import com.fenrotix.game.data.GamePostDto
import com.fenrotix.game.data.GameResourceInfoDto
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonElementSerializer

/**
 * A single shared instance that holds only the descriptor; all decoding state lives in locals of
 * deserialize, so callers need no instance of their own.
 */
object GamePostDtoSerializer : GeneratedSerializer<GamePostDto> {
    /**
     * The order of the addElement calls fixes each element's index, and every index used in
     * childSerializers, deserialize and the constructor call must match it; the count 34 passed
     * here must equal the number of addElement calls. Marking every element optional means an
     * element missing from the input simply leaves its mask bit clear. Passing this lets the
     * descriptor look up element descriptors through childSerializers.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.fenrotix.game.data.GamePostDto", this, 34).apply {
        addElement("id", isOptional = true)
        addElement("title", isOptional = true)
        addElement("url", isOptional = true)
        addElement("cover", isOptional = true)
        addElement("icon", isOptional = true)
        addElement("intro", isOptional = true)
        addElement("category", isOptional = true)
        addElement("tags", isOptional = true)
        addElement("views", isOptional = true)
        addElement("comments", isOptional = true)
        addElement("is_top", isOptional = true)
        // Elements 11 through 22 are all typed as nullable JsonElement in childSerializers, so
        // each of these top flags keeps whatever JSON value arrives, whether boolean, number,
        // string, object or null, without converting it.
        addElement("top_scope", isOptional = true)
        addElement("top_type", isOptional = true)
        addElement("top_level", isOptional = true)
        addElement("log_istop", isOptional = true)
        addElement("is_home_top", isOptional = true)
        addElement("home_top", isOptional = true)
        addElement("is_category_top", isOptional = true)
        addElement("is_cate_top", isOptional = true)
        addElement("category_top", isOptional = true)
        addElement("cate_top", isOptional = true)
        addElement("is_global_top", isOptional = true)
        addElement("global_top", isOptional = true)
        // post_time, update_time and, at index 33, fav_time are read as Long, while the other
        // numeric elements are Int.
        addElement("post_time", isOptional = true)
        addElement("update_time", isOptional = true)
        addElement("access", isOptional = true)
        addElement("is_favorite", isOptional = true)
        addElement("content_html", isOptional = true)
        addElement("images", isOptional = true)
        addElement("factory", isOptional = true)
        addElement("download_preview", isOptional = true)
        addElement("resource_info", isOptional = true)
        // fav_id and fav_time, at indices 32 and 33, are the two elements beyond the first 32,
        // which is why deserialize needs a second mask.
        addElement("fav_id", isOptional = true)
        addElement("fav_time", isOptional = true)
    }
    /**
     * Slot n of the returned array must be the serializer for descriptor element n; for example,
     * slot 25 is AccessDtoSerializer because element 25 is access. Only slots 11 to 22 and slot 31
     * are wrapped in nullable, matching the nullable decode calls used for those indices in
     * deserialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        // Slots 7 and 28, tags and images, are taken from this array held by GamePostDto rather
        // than named here, and deserialize reads the same array, so describing and decoding use
        // the same list serializers.
        val _childSerializers = GamePostDto.`$childSerializers`
        return arrayOf<KSerializer<*>>(
            IntSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            CategoryDtoSerializer,
            _childSerializers[7],
            IntSerializer,
            IntSerializer,
            BooleanSerializer,
            JsonElementSerializer.nullable,
            JsonElementSerializer.nullable,
            JsonElementSerializer.nullable,
            JsonElementSerializer.nullable,
            JsonElementSerializer.nullable,
            JsonElementSerializer.nullable,
            JsonElementSerializer.nullable,
            JsonElementSerializer.nullable,
            JsonElementSerializer.nullable,
            JsonElementSerializer.nullable,
            JsonElementSerializer.nullable,
            JsonElementSerializer.nullable,
            LongSerializer,
            LongSerializer,
            AccessDtoSerializer,
            BooleanSerializer,
            StringSerializer,
            _childSerializers[28],
            StringSerializer,
            DownloadPreviewDtoSerializer,
            GameResourceInfoSerializer.nullable,
            IntSerializer,
            LongSerializer,
        )
    }
    /**
     * The casts of the list serializers to KSerializer<List<JsonElement>> cannot be checked at
     * runtime because of generic type erasure, hence the suppression.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): GamePostDto {
        val _desc = descriptor
        // Every element read goes through this composite decoder, which must be closed by the
        // endStructure call after all reads.
        val _decoder = decoder.beginStructure(_desc)
        val _childSerializers = GamePostDto.`$childSerializers`
        // Bits mark which elements were read: _bitMask0 for indices 0..31, _mask0 for 32..33.
        var _bitMask0 = 0
        // Receives the index from decodeElementIndex in the loop below, where -1 means no elements
        // remain.
        var _idx: Int
        // Locals start at 0, false or null; an element absent from the input keeps that start
        // value, and its mask bit stays clear to record that it was not read.
        var id = 0
        var title: String? = null
        var url: String? = null
        var cover: String? = null
        var icon: String? = null
        var intro: String? = null
        var category: CategoryDto? = null
        var tags: List<JsonElement>? = null
        var views = 0
        var comments = 0
        var is_top = false
        var top_scope: JsonElement? = null
        var top_type: JsonElement? = null
        var top_level: JsonElement? = null
        var log_istop: JsonElement? = null
        var is_home_top: JsonElement? = null
        var home_top: JsonElement? = null
        var is_category_top: JsonElement? = null
        var is_cate_top: JsonElement? = null
        var category_top: JsonElement? = null
        var cate_top: JsonElement? = null
        var is_global_top: JsonElement? = null
        var global_top: JsonElement? = null
        var post_time: Long = 0
        var update_time: Long = 0
        var access: AccessDto? = null
        var is_favorite = false
        var content_html: String? = null
        var images: List<JsonElement>? = null
        var factory: String? = null
        var download_preview: DownloadPreviewDto? = null
        var resource_info: GameResourceInfoDto? = null
        var fav_id = 0
        var fav_time: Long = 0
        // Only bits 0x1 for fav_id and 0x2 for fav_time are ever set in this mask.
        var _mask0 = 0
        // This branch is taken only when the decoder reports that elements arrive in index order,
        // so it reads indices 0 through 33 exactly once with no index lookups; afterwards every
        // bit is set, giving _bitMask0 == -1 and _mask0 == 3.
        if (_decoder.decodeSequentially()) {
            id = _decoder.decodeIntElement(_desc, index = 0)
            _bitMask0 = _bitMask0 or 0x1
            title = _decoder.decodeStringElement(_desc, index = 1)
            _bitMask0 = _bitMask0 or 0x2
            url = _decoder.decodeStringElement(_desc, index = 2)
            _bitMask0 = _bitMask0 or 0x4
            cover = _decoder.decodeStringElement(_desc, index = 3)
            _bitMask0 = _bitMask0 or 0x8
            icon = _decoder.decodeStringElement(_desc, index = 4)
            _bitMask0 = _bitMask0 or 0x10
            intro = _decoder.decodeStringElement(_desc, index = 5)
            _bitMask0 = _bitMask0 or 0x20
            // previousValue is null throughout this branch because each element is read exactly
            // once.
            category = _decoder.decodeSerializableElement(
                _desc,
                index = 6,
                deserializer = CategoryDtoSerializer,
                previousValue = null,
            )
            _bitMask0 = _bitMask0 or 0x40
            tags = _decoder.decodeSerializableElement(_desc, index = 7, deserializer = _childSerializers[7] as KSerializer<List<JsonElement>>, previousValue = null)
            _bitMask0 = _bitMask0 or 0x80
            views = _decoder.decodeIntElement(_desc, index = 8)
            _bitMask0 = _bitMask0 or 0x100
            comments = _decoder.decodeIntElement(_desc, index = 9)
            _bitMask0 = _bitMask0 or 0x200
            is_top = _decoder.decodeBooleanElement(_desc, index = 10)
            _bitMask0 = _bitMask0 or 0x400
            top_scope = _decoder.decodeNullableSerializableElement(_desc, index = 11, deserializer = JsonElementSerializer, previousValue = null)
            _bitMask0 = _bitMask0 or 0x800
            top_type = _decoder.decodeNullableSerializableElement(_desc, index = 12, deserializer = JsonElementSerializer, previousValue = null)
            _bitMask0 = _bitMask0 or 0x1000
            top_level = _decoder.decodeNullableSerializableElement(_desc, index = 13, deserializer = JsonElementSerializer, previousValue = null)
            _bitMask0 = _bitMask0 or 0x2000
            log_istop = _decoder.decodeNullableSerializableElement(_desc, index = 14, deserializer = JsonElementSerializer, previousValue = null)
            _bitMask0 = _bitMask0 or 0x4000
            is_home_top = _decoder.decodeNullableSerializableElement(_desc, index = 15, deserializer = JsonElementSerializer, previousValue = null)
            _bitMask0 = _bitMask0 or 0x8000
            home_top = _decoder.decodeNullableSerializableElement(_desc, index = 16, deserializer = JsonElementSerializer, previousValue = null)
            _bitMask0 = _bitMask0 or 0x10000
            is_category_top = _decoder.decodeNullableSerializableElement(_desc, index = 17, deserializer = JsonElementSerializer, previousValue = null)
            _bitMask0 = _bitMask0 or 0x20000
            is_cate_top = _decoder.decodeNullableSerializableElement(_desc, index = 18, deserializer = JsonElementSerializer, previousValue = null)
            _bitMask0 = _bitMask0 or 0x40000
            category_top = _decoder.decodeNullableSerializableElement(_desc, index = 19, deserializer = JsonElementSerializer, previousValue = null)
            _bitMask0 = _bitMask0 or 0x80000
            cate_top = _decoder.decodeNullableSerializableElement(_desc, index = 20, deserializer = JsonElementSerializer, previousValue = null)
            _bitMask0 = _bitMask0 or 0x100000
            is_global_top = _decoder.decodeNullableSerializableElement(_desc, index = 21, deserializer = JsonElementSerializer, previousValue = null)
            _bitMask0 = _bitMask0 or 0x200000
            global_top = _decoder.decodeNullableSerializableElement(_desc, index = 22, deserializer = JsonElementSerializer, previousValue = null)
            _bitMask0 = _bitMask0 or 0x400000
            post_time = _decoder.decodeLongElement(_desc, index = 23)
            _bitMask0 = _bitMask0 or 0x800000
            update_time = _decoder.decodeLongElement(_desc, index = 24)
            _bitMask0 = _bitMask0 or 0x1000000
            access = _decoder.decodeSerializableElement(_desc, index = 25, deserializer = AccessDtoSerializer, previousValue = null)
            _bitMask0 = _bitMask0 or 0x2000000
            is_favorite = _decoder.decodeBooleanElement(_desc, index = 26)
            _bitMask0 = _bitMask0 or 0x4000000
            content_html = _decoder.decodeStringElement(_desc, index = 27)
            _bitMask0 = _bitMask0 or 0x8000000
            images = _decoder.decodeSerializableElement(_desc, index = 28, deserializer = _childSerializers[28] as KSerializer<List<JsonElement>>, previousValue = null)
            _bitMask0 = _bitMask0 or 0x10000000
            factory = _decoder.decodeStringElement(_desc, index = 29)
            _bitMask0 = _bitMask0 or 0x20000000
            download_preview = _decoder.decodeSerializableElement(_desc, index = 30, deserializer = DownloadPreviewDtoSerializer, previousValue = null)
            _bitMask0 = _bitMask0 or 0x40000000
            resource_info = _decoder.decodeNullableSerializableElement(_desc, index = 31, deserializer = GameResourceInfoSerializer, previousValue = null)
            // Bit 31 is written as -0x80000000, which equals Int.MIN_VALUE, because the literal
            // 0x80000000 is a Long in Kotlin and would not fit the Int mask.
            _bitMask0 = _bitMask0 or -0x80000000
            // Indices 32 and 33 do not fit in a 32-bit Int, so they map to bits of _mask0 found by
            // subtracting 32 from the index: 0x1 for fav_id and 0x2 for fav_time.
            fav_id = _decoder.decodeIntElement(_desc, index = 32)
            _mask0 = _mask0 or 0x1
            fav_time = _decoder.decodeLongElement(_desc, index = 33)
            _mask0 = _mask0 or 0x2
        } else {
            var _done = false
            // Elements may arrive in any order and in any subset; for input holding only title and
            // fav_time, the loop reads index 1 and then index 33, ending with _bitMask0 == 0x2 and
            // _mask0 == 0x2.
            while (!_done) {
                // -1 ends the loop; an index outside 0..33 falls to the else branch and throws
                // UnknownFieldException.
                _idx = _decoder.decodeElementIndex(_desc)
                when (_idx) {
                    -1 -> {
                        _done = true
                    }
                    0 -> {
                        id = _decoder.decodeIntElement(_desc, index = 0)
                        _bitMask0 = _bitMask0 or 0x1
                    }
                    1 -> {
                        title = _decoder.decodeStringElement(_desc, index = 1)
                        _bitMask0 = _bitMask0 or 0x2
                    }
                    2 -> {
                        url = _decoder.decodeStringElement(_desc, index = 2)
                        _bitMask0 = _bitMask0 or 0x4
                    }
                    3 -> {
                        cover = _decoder.decodeStringElement(_desc, index = 3)
                        _bitMask0 = _bitMask0 or 0x8
                    }
                    4 -> {
                        icon = _decoder.decodeStringElement(_desc, index = 4)
                        _bitMask0 = _bitMask0 or 0x10
                    }
                    5 -> {
                        intro = _decoder.decodeStringElement(_desc, index = 5)
                        _bitMask0 = _bitMask0 or 0x20
                    }
                    6 -> {
                        // In this branch the value read so far is passed as previousValue, so if a
                        // key repeats, the decoder gets the earlier result instead of null; the
                        // newly returned value replaces the local either way.
                        category = _decoder.decodeSerializableElement(
                            _desc,
                            index = 6,
                            deserializer = CategoryDtoSerializer,
                            previousValue = category,
                        )
                        _bitMask0 = _bitMask0 or 0x40
                    }
                    7 -> {
                        // The unchecked cast relies on slot 7 of GamePostDto's array holding a
                        // List<JsonElement> serializer, the same slot childSerializers reports.
                        tags = _decoder.decodeSerializableElement(_desc, index = 7, deserializer = _childSerializers[7] as KSerializer<List<JsonElement>>, previousValue = tags)
                        _bitMask0 = _bitMask0 or 0x80
                    }
                    8 -> {
                        views = _decoder.decodeIntElement(_desc, index = 8)
                        _bitMask0 = _bitMask0 or 0x100
                    }
                    9 -> {
                        comments = _decoder.decodeIntElement(_desc, index = 9)
                        _bitMask0 = _bitMask0 or 0x200
                    }
                    10 -> {
                        is_top = _decoder.decodeBooleanElement(_desc, index = 10)
                        _bitMask0 = _bitMask0 or 0x400
                    }
                    11 -> {
                        // Nullable decoding lets an explicit JSON null store null here while still
                        // setting bit 11 (0x800), so a null value and an absent key differ only in
                        // the mask.
                        top_scope = _decoder.decodeNullableSerializableElement(
                            _desc,
                            index = 11,
                            deserializer = JsonElementSerializer,
                            previousValue = top_scope,
                        )
                        _bitMask0 = _bitMask0 or 0x800
                    }
                    12 -> {
                        top_type = _decoder.decodeNullableSerializableElement(
                            _desc,
                            index = 12,
                            deserializer = JsonElementSerializer,
                            previousValue = top_type,
                        )
                        _bitMask0 = _bitMask0 or 0x1000
                    }
                    13 -> {
                        top_level = _decoder.decodeNullableSerializableElement(
                            _desc,
                            index = 13,
                            deserializer = JsonElementSerializer,
                            previousValue = top_level,
                        )
                        _bitMask0 = _bitMask0 or 0x2000
                    }
                    14 -> {
                        log_istop = _decoder.decodeNullableSerializableElement(
                            _desc,
                            index = 14,
                            deserializer = JsonElementSerializer,
                            previousValue = log_istop,
                        )
                        _bitMask0 = _bitMask0 or 0x4000
                    }
                    15 -> {
                        is_home_top = _decoder.decodeNullableSerializableElement(
                            _desc,
                            index = 15,
                            deserializer = JsonElementSerializer,
                            previousValue = is_home_top,
                        )
                        _bitMask0 = _bitMask0 or 0x8000
                    }
                    16 -> {
                        home_top = _decoder.decodeNullableSerializableElement(
                            _desc,
                            index = 16,
                            deserializer = JsonElementSerializer,
                            previousValue = home_top,
                        )
                        _bitMask0 = _bitMask0 or 0x10000
                    }
                    17 -> {
                        is_category_top = _decoder.decodeNullableSerializableElement(
                            _desc,
                            index = 17,
                            deserializer = JsonElementSerializer,
                            previousValue = is_category_top,
                        )
                        _bitMask0 = _bitMask0 or 0x20000
                    }
                    18 -> {
                        is_cate_top = _decoder.decodeNullableSerializableElement(
                            _desc,
                            index = 18,
                            deserializer = JsonElementSerializer,
                            previousValue = is_cate_top,
                        )
                        _bitMask0 = _bitMask0 or 0x40000
                    }
                    19 -> {
                        category_top = _decoder.decodeNullableSerializableElement(
                            _desc,
                            index = 19,
                            deserializer = JsonElementSerializer,
                            previousValue = category_top,
                        )
                        _bitMask0 = _bitMask0 or 0x80000
                    }
                    20 -> {
                        cate_top = _decoder.decodeNullableSerializableElement(
                            _desc,
                            index = 20,
                            deserializer = JsonElementSerializer,
                            previousValue = cate_top,
                        )
                        _bitMask0 = _bitMask0 or 0x100000
                    }
                    21 -> {
                        is_global_top = _decoder.decodeNullableSerializableElement(
                            _desc,
                            index = 21,
                            deserializer = JsonElementSerializer,
                            previousValue = is_global_top,
                        )
                        _bitMask0 = _bitMask0 or 0x200000
                    }
                    22 -> {
                        global_top = _decoder.decodeNullableSerializableElement(
                            _desc,
                            index = 22,
                            deserializer = JsonElementSerializer,
                            previousValue = global_top,
                        )
                        _bitMask0 = _bitMask0 or 0x400000
                    }
                    23 -> {
                        post_time = _decoder.decodeLongElement(_desc, index = 23)
                        _bitMask0 = _bitMask0 or 0x800000
                    }
                    24 -> {
                        update_time = _decoder.decodeLongElement(_desc, index = 24)
                        _bitMask0 = _bitMask0 or 0x1000000
                    }
                    25 -> {
                        // access, like category and download_preview, is decoded with a
                        // non-nullable serializer, unlike resource_info at index 31.
                        access = _decoder.decodeSerializableElement(
                            _desc,
                            index = 25,
                            deserializer = AccessDtoSerializer,
                            previousValue = access,
                        )
                        _bitMask0 = _bitMask0 or 0x2000000
                    }
                    26 -> {
                        is_favorite = _decoder.decodeBooleanElement(_desc, index = 26)
                        _bitMask0 = _bitMask0 or 0x4000000
                    }
                    27 -> {
                        content_html = _decoder.decodeStringElement(_desc, index = 27)
                        _bitMask0 = _bitMask0 or 0x8000000
                    }
                    28 -> {
                        images = _decoder.decodeSerializableElement(
                            _desc,
                            index = 28,
                            deserializer = _childSerializers[28] as KSerializer<List<JsonElement>>,
                            previousValue = images,
                        )
                        _bitMask0 = _bitMask0 or 0x10000000
                    }
                    29 -> {
                        factory = _decoder.decodeStringElement(_desc, index = 29)
                        _bitMask0 = _bitMask0 or 0x20000000
                    }
                    30 -> {
                        download_preview = _decoder.decodeSerializableElement(
                            _desc,
                            index = 30,
                            deserializer = DownloadPreviewDtoSerializer,
                            previousValue = download_preview,
                        )
                        _bitMask0 = _bitMask0 or 0x40000000
                    }
                    31 -> {
                        // resource_info is the only DTO-typed element read with the nullable call,
                        // matching GameResourceInfoSerializer.nullable in childSerializers.
                        resource_info = _decoder.decodeNullableSerializableElement(
                            _desc,
                            index = 31,
                            deserializer = GameResourceInfoSerializer,
                            previousValue = resource_info,
                        )
                        // The same sign-bit constant as in the sequential branch, marking index
                        // 31.
                        _bitMask0 = _bitMask0 or -0x80000000
                    }
                    32 -> {
                        fav_id = _decoder.decodeIntElement(_desc, index = 32)
                        _mask0 = _mask0 or 0x1
                    }
                    33 -> {
                        fav_time = _decoder.decodeLongElement(_desc, index = 33)
                        _mask0 = _mask0 or 0x2
                    }
                    else -> throw UnknownFieldException(_idx)
                }
            }
        }
        // Runs once after either branch finishes and closes the structure opened at the start, so
        // the format can finish reading it.
        _decoder.endStructure(_desc)
        // Arguments follow descriptor index order after the two masks; swapping two values of the
        // same type, such as url and cover, would still compile but put each value in the other's
        // place.
        return GamePostDto(_bitMask0, _mask0, id, title, url, cover, icon, intro, category, tags, views, comments, is_top, top_scope, top_type, top_level, log_istop, is_home_top, home_top, is_category_top, is_cate_top, category_top, cate_top, is_global_top, global_top, post_time, update_time, access, is_favorite, content_html, images, factory, download_preview, resource_info, fav_id, fav_time, null)
    }
    /**
     * Opens the structure with the same descriptor used for decoding and closes it afterwards;
     * GamePostDto's write method decides which elements are written and in what form.
     */
    override fun serialize(encoder: Encoder, value: GamePostDto) {
        val _desc = descriptor
        val _encoder = encoder.beginStructure(_desc)
        // Must run between beginStructure and endStructure, since it writes elements straight into
        // the composite encoder it is given.
        GamePostDto.`write$Self$app_release`(value, _encoder, _desc)
        _encoder.endStructure(_desc)
    }
}
