/*
 * Immutable pair of an integer icon value and a description string, with value-style equality,
 * hashing and text form.
 */
package app.download;

public final class DownloadEntryVisual {

    public final int icon;

    public final String description;

    public DownloadEntryVisual(int i, String str) {
        this.icon = i;
        this.description = str;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadEntryVisual)) {
            return false;
        }
        DownloadEntryVisual downloadEntryVisual = (DownloadEntryVisual) obj;
        // description is compared with equals directly, so it must not be null; the same holds in
        // hashCode.
        return this.icon == downloadEntryVisual.icon && this.description.equals(downloadEntryVisual.description);
    }

    @Override
    public int hashCode() {
        // Example: icon 2 and description "a" hash to 2*31 + "a".hashCode() = 62 + 97 = 159.
        int hashCode = Integer.hashCode(this.icon) * 31;
        return this.description.hashCode() + hashCode;
    }

    @Override
    public String toString() {
        return "DownloadEntryVisual(icon=" + this.icon + ", description=" + this.description + ")";
    }
}
