/*
 * An immutable value holding the byte count already on disk, the expected total size and whether
 * new data should be appended. equals and hashCode both draw on exactly these three fields, so two
 * plans with the same numbers compare equal and hash alike.
 */
package app.download;

import app.api.CommonUtils;

public final class DownloadResponsePlan {
    public final boolean append;
    public final long existingBytes;
    public final long expectedTotalBytes;

    public DownloadResponsePlan(long existingBytes, long expectedTotalBytes, boolean append) {
        this.append = append;
        this.existingBytes = existingBytes;
        this.expectedTotalBytes = expectedTotalBytes;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadResponsePlan)) {
            return false;
        }
        DownloadResponsePlan downloadResponsePlan = (DownloadResponsePlan) obj;
        boolean otherAppend = downloadResponsePlan.append;
        if (this.append != otherAppend) {
            return false;
        }
        if (this.existingBytes != downloadResponsePlan.existingBytes) {
            return false;
        }
        return this.expectedTotalBytes == downloadResponsePlan.expectedTotalBytes;
    }

    public int hashCode() {
        // The hash starts from Boolean.hashCode(append), which is 1231 for true and 1237 for
        // false, times 31. It mixes in existingBytes through CommonUtils.combineLongHash, then
        // adds Long.hashCode of expectedTotalBytes. Only the fields compared in equals feed into
        // it.
        return Long.hashCode(this.expectedTotalBytes) + CommonUtils.combineLongHash(this.existingBytes, Boolean.hashCode(this.append) * 31, 31);
    }

    public String toString() {
        return "DownloadResponsePlan(append=" + this.append + ", existingBytes=" + this.existingBytes + ", expectedTotalBytes=" + this.expectedTotalBytes + ")";
    }
}
