/*
 * Converts UserDto values to and from a 25-element structure: account identity, profile, level,
 * several bound or tier blocks with ids, names and expiry times, and a paid-access flag. Decoding
 * follows the same two paths as the other DTO serializers. The sequential path reads all 25
 * elements by fixed index. The unordered path fills only the reported indexes and leaves defaults
 * for the rest. The resulting Int mask uses bits 0 to 24, one per element, and goes first into the
 * UserDto constructor. Encoding delegates the element writes to UserDto's write$Self$app_release
 * between beginStructure and endStructure.
 */
package app.api

import com.fenrotix.game.data.UserDto

/** Generated serializer for [UserDto]. */
class UserDtoSerializer : kotlinx.serialization.internal.GeneratedSerializer<UserDto> {

    companion object {
        /**
         * Built before descriptor because the descriptor constructor takes this instance as its
         * element-serializer provider.
         */
        val instance = UserDtoSerializer()

        /**
         * Each of the 25 addElement calls assigns the next index. Inserting, removing or
         * reordering one shifts every later index in childSerializers, in both branches of
         * deserialize, and in the mask bits.
         */
        private val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
            kotlinx.serialization.internal.PluginGeneratedSerialDescriptor(
                "com.fenrotix.game.data.UserDto",
                instance,
                25
            ).apply {
                // The wire keys are snake_case while the local variables in deserialize are
                // camelCase. Keys and variables are matched only through the numeric index, never
                // by name.
                addElement("id", isOptional = true)
                addElement("name", isOptional = true)
                addElement("alias", isOptional = true)
                addElement("static_name", isOptional = true)
                addElement("email", isOptional = true)
                addElement("email_verified", isOptional = true)
                addElement("intro", isOptional = true)
                addElement("avatar", isOptional = true)
                addElement("level", isOptional = true)
                addElement("level_name", isOptional = true)
                addElement("patreon_bound", isOptional = true)
                addElement("patreon_id", isOptional = true)
                addElement("aifadian_bound", isOptional = true)
                addElement("aifadian_id", isOptional = true)
                addElement("aifadian_tier_id", isOptional = true)
                addElement("aifadian_tier_name", isOptional = true)
                addElement("aifadian_expire_at", isOptional = true)
                addElement("local_member", isOptional = true)
                addElement("local_active", isOptional = true)
                addElement("local_level", isOptional = true)
                addElement("local_expire_at", isOptional = true)
                addElement("tier_id", isOptional = true)
                addElement("tier_name", isOptional = true)
                addElement("expire_at", isOptional = true)
                addElement("has_paid_access", isOptional = true)
            }
    }

    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor get() = Companion.descriptor

    /**
     * Entry i must be the serializer for element i. For example, index 5 (email_verified) is
     * BooleanSerializer, matching decodeBooleanElement at index 5 in both decode paths.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        return arrayOf(
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.LongSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.LongSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.LongSerializer,
            kotlinx.serialization.internal.BooleanSerializer
        )
    }

    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): UserDto {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        
        // Bit mask of the elements present in the input
        var seen = 0
        // Any element absent from the input keeps these values in the unordered path: 0 for Int,
        // empty string for String, false for Boolean and 0L for Long. For example, a missing
        // has_paid_access yields false and a missing expire_at yields 0L.
        var id = 0
        var name = ""
        var alias = ""
        var staticName = ""
        var email = ""
        var emailVerified = false
        var intro = ""
        var avatar = ""
        var level = 0
        var levelName = ""
        var patreonBound = false
        var patreonId = ""
        var aifadianBound = false
        var aifadianId = ""
        var aifadianTierId = ""
        var aifadianTierName = ""
        var aifadianExpireAt = 0L
        var localMember = false
        var localActive = false
        var localLevel = 0
        var localExpireAt = 0L
        var tierId = ""
        var tierName = ""
        var expireAt = 0L
        var hasPaidAccess = false
        
        // The sequential path is chosen only when the decoder guarantees that every element
        // arrives in declaration order. No index lookup happens in this path, so each call's index
        // must match the descriptor position.
        if (composite.decodeSequentially()) {
            id = composite.decodeIntElement(descriptor, 0)
            name = composite.decodeStringElement(descriptor, 1)
            alias = composite.decodeStringElement(descriptor, 2)
            staticName = composite.decodeStringElement(descriptor, 3)
            email = composite.decodeStringElement(descriptor, 4)
            emailVerified = composite.decodeBooleanElement(descriptor, 5)
            intro = composite.decodeStringElement(descriptor, 6)
            avatar = composite.decodeStringElement(descriptor, 7)
            level = composite.decodeIntElement(descriptor, 8)
            levelName = composite.decodeStringElement(descriptor, 9)
            patreonBound = composite.decodeBooleanElement(descriptor, 10)
            patreonId = composite.decodeStringElement(descriptor, 11)
            aifadianBound = composite.decodeBooleanElement(descriptor, 12)
            aifadianId = composite.decodeStringElement(descriptor, 13)
            aifadianTierId = composite.decodeStringElement(descriptor, 14)
            aifadianTierName = composite.decodeStringElement(descriptor, 15)
            aifadianExpireAt = composite.decodeLongElement(descriptor, 16)
            localMember = composite.decodeBooleanElement(descriptor, 17)
            localActive = composite.decodeBooleanElement(descriptor, 18)
            localLevel = composite.decodeIntElement(descriptor, 19)
            localExpireAt = composite.decodeLongElement(descriptor, 20)
            tierId = composite.decodeStringElement(descriptor, 21)
            tierName = composite.decodeStringElement(descriptor, 22)
            expireAt = composite.decodeLongElement(descriptor, 23)
            hasPaidAccess = composite.decodeBooleanElement(descriptor, 24)
            // 33554431 is 2^25 − 1, which sets bits 0 through 24, one for each of the 25 elements
            // read above.
            seen = 33554431
        } else {
            // The unordered path loops until DECODE_DONE, and each element read sets bit (1 shl
            // index). For example, input with only id, level and has_paid_access gives 0x1 or
            // 0x100 or 16777216 = 16777473. A duplicate key replaces the earlier value, and an
            // index above 24 throws UnknownFieldException.
            while (true) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> break
                    // Each branch has to use the same primitive decode call as its counterpart in
                    // the sequential path and its childSerializers entry. Changing an element's
                    // type means editing all three places together.
                    0 -> { id = composite.decodeIntElement(descriptor, 0); seen = seen or 0x1 }
                    1 -> { name = composite.decodeStringElement(descriptor, 1); seen = seen or 0x2 }
                    2 -> { alias = composite.decodeStringElement(descriptor, 2); seen = seen or 0x4 }
                    3 -> { staticName = composite.decodeStringElement(descriptor, 3); seen = seen or 0x8 }
                    4 -> { email = composite.decodeStringElement(descriptor, 4); seen = seen or 0x10 }
                    5 -> { emailVerified = composite.decodeBooleanElement(descriptor, 5); seen = seen or 0x20 }
                    6 -> { intro = composite.decodeStringElement(descriptor, 6); seen = seen or 0x40 }
                    7 -> { avatar = composite.decodeStringElement(descriptor, 7); seen = seen or 0x80 }
                    8 -> { level = composite.decodeIntElement(descriptor, 8); seen = seen or 0x100 }
                    9 -> { levelName = composite.decodeStringElement(descriptor, 9); seen = seen or 0x200 }
                    10 -> { patreonBound = composite.decodeBooleanElement(descriptor, 10); seen = seen or 0x400 }
                    11 -> { patreonId = composite.decodeStringElement(descriptor, 11); seen = seen or 0x800 }
                    12 -> { aifadianBound = composite.decodeBooleanElement(descriptor, 12); seen = seen or 0x1000 }
                    13 -> { aifadianId = composite.decodeStringElement(descriptor, 13); seen = seen or 0x2000 }
                    14 -> { aifadianTierId = composite.decodeStringElement(descriptor, 14); seen = seen or 0x4000 }
                    15 -> { aifadianTierName = composite.decodeStringElement(descriptor, 15); seen = seen or 0x8000 }
                    16 -> { aifadianExpireAt = composite.decodeLongElement(descriptor, 16); seen = seen or 0x10000 }
                    17 -> { localMember = composite.decodeBooleanElement(descriptor, 17); seen = seen or 0x20000 }
                    18 -> { localActive = composite.decodeBooleanElement(descriptor, 18); seen = seen or 0x40000 }
                    19 -> { localLevel = composite.decodeIntElement(descriptor, 19); seen = seen or 0x80000 }
                    20 -> { localExpireAt = composite.decodeLongElement(descriptor, 20); seen = seen or 0x100000 }
                    21 -> { tierId = composite.decodeStringElement(descriptor, 21); seen = seen or 0x200000 }
                    22 -> { tierName = composite.decodeStringElement(descriptor, 22); seen = seen or 0x400000 }
                    // 8388608 is 0x800000 (bit 23) and, on the next branch, 16777216 is 0x1000000
                    // (bit 24). This is the same one-bit-per-index scheme as the hex constants
                    // above, written in decimal.
                    23 -> { expireAt = composite.decodeLongElement(descriptor, 23); seen = seen or 8388608 }
                    24 -> { hasPaidAccess = composite.decodeBooleanElement(descriptor, 24); seen = seen or 16777216 }
                    else -> throw kotlinx.serialization.UnknownFieldException(index)
                }
            }
        }

        // Closes the structure that beginStructure opened, before the decoded values are
        // assembled.
        composite.endStructure(descriptor)
        // The arguments are the mask, the 25 values in descriptor order, and a trailing null.
        // Keeping this order aligned with the descriptor is what ties each value to its wire key.
        return UserDto(
            seen,
            id,
            name,
            alias,
            staticName,
            email,
            emailVerified,
            intro,
            avatar,
            level,
            levelName,
            patreonBound,
            patreonId,
            aifadianBound,
            aifadianId,
            aifadianTierId,
            aifadianTierName,
            aifadianExpireAt,
            localMember,
            localActive,
            localLevel,
            localExpireAt,
            tierId,
            tierName,
            expireAt,
            hasPaidAccess,
            null
        )
    }

    /**
     * This method only opens and closes the structure. The element writes come from UserDto's
     * write$Self$app_release, which receives the same composite encoder and descriptor.
     */
    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: UserDto) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        
        UserDto.`write$Self$app_release`(value, composite, descriptor)
        
        composite.endStructure(descriptor)
    }
}
