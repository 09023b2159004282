/*
 * Value type that pairs a share id with an ordered list of path segments. Equality and hashing
 * both cover both fields, so equal targets always hash alike.
 */
package app.download;

import java.util.ArrayList;

public final class PixelDrainTarget {
    public final String shareId;
    public final ArrayList<String> pathSegments;

    public PixelDrainTarget(String shareId, ArrayList<String> pathSegments) {
        this.shareId = shareId;
        this.pathSegments = pathSegments;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PixelDrainTarget)) {
            return false;
        }

        PixelDrainTarget other = (PixelDrainTarget) obj;
        String otherShareId = other.shareId;

        // equals is called on this shareId, so a null shareId throws NullPointerException here and
        // in hashCode.
        if (!shareId.equals(otherShareId)) {
            return false;
        }

        // ArrayList equality compares elements in order, so the lists [a, b] and [b, a] are
        // different targets.
        if (!pathSegments.equals(other.pathSegments)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The usual 31-multiplier combination: shareId's hash times 31, plus the list's hash.
        int result = shareId.hashCode() * 31;
        return pathSegments.hashCode() + result;
    }

    @Override
    public String toString() {
        return "PixelDrainFilesystemTarget(shareId=" + shareId + ", pathSegments=" + pathSegments + ")";
    }
}
