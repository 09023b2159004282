/*
 * Holds one file entry with its size, id, name and URL. Equality and hashing are written by hand
 * over those four fields.
 */
package app.download

class MediaFireEntryInfo(
    val sizeBytes: Long,
    val id: String,
    val name: String,
    val url: String
) {
    /**
     * Checks identity first, then type, id, name, URL and size, and stops at the first difference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MediaFireEntryInfo) {
            return false
        }
        if (id != other.id) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (url != other.url) {
            return false
        }
        return sizeBytes == other.sizeBytes
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + name.hashCode()
        result = result * 31 + url.hashCode()
        result = result * 31 + sizeBytes.hashCode()
        // Entries are never folders; the flag still takes part in the hash.
        return result * 31 + false.hashCode()
    }

    /**
     * Always reports isFolder=false, which matches the constant used in hashCode.
     */
    override fun toString(): String =
        "MediaFireEntryInfo(id=$id, name=$name, url=$url, sizeBytes=$sizeBytes, isFolder=false)"
}
