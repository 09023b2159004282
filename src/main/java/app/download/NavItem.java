/*
 * An immutable navigation entry made of a key, a title and an icon id. It has value equality over
 * all three fields.
 */
package app.download;

public final class NavItem {
    public final String key;
    public final String title;
    public final int icon;

    public NavItem(String key, String title, int icon) {
        this.key = key;
        this.title = title;
        this.icon = icon;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NavItem)) {
            return false;
        }
        NavItem navItem = (NavItem) obj;
        String otherKey = navItem.key;
        // key and title are dereferenced directly, so a null in either one makes equals and
        // hashCode throw NullPointerException.
        if (!this.key.equals(otherKey)) {
            return false;
        }
        if (this.title.equals(navItem.title)) {
            return this.icon == navItem.icon;
        }
        return false;
    }

    public int hashCode() {
        // Integer.hashCode of an int returns it unchanged, so this works out to (key.hashCode() *
        // 31 + title.hashCode()) * 31 + icon.
        return Integer.hashCode(this.icon) + (Integer.hashCode(this.key.hashCode()) * 31 + this.title.hashCode()) * 31;
    }

    public String toString() {
        return "NavItem(key=" + this.key + ", title=" + this.title + ", icon=" + this.icon + ")";
    }
}
