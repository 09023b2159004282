/*
 * Decodes a sample auth reply and a sample posts page, then checks that snake_case keys reach
 * their camelCase properties, including keys in nested objects and list items.
 */
package com.fenrotix.game.data

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

// The API speaks snake_case; the DTOs' generated serializers must read the same keys that the
// hand-written serializers in app/api name.
class WireFormatTest {
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun snakeCaseKeysAndDefaults() {
        // The user object holds only two keys, so this decodes only if every other field has a
        // default; kotlinx.serialization throws on a missing field that has none.
        val auth = json.decodeFromString(AuthResponse.serializer(),
            """{"code":0,"msg":"banned","ban_until":1700000000,"lock_level":2,"fail_count":5,"user":{"id":7,"has_paid_access":true}}""")
        assertEquals(1700000000L, auth.banUntil)
        assertEquals(2, auth.lockLevel)
        assertEquals(5, auth.failCount)
        assertTrue(auth.user!!.hasPaidAccess)

        val page = json.decodeFromString(PostsResponse.serializer(),
            """{"code":1,"page_size":12,"page_count":3,"items":[{"id":348,"is_top":true,"download_preview":{"has_download":true,"can_download":false}}]}""")
        assertEquals(12, page.pageSize)
        assertEquals(3, page.pageCount)
        assertTrue(page.items[0].isTop)
        assertEquals(false, page.items[0].downloadPreview.canDownload)
    }
}
