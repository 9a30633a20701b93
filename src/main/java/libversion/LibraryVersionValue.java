/*
 * Concrete LibraryVersion holding a non-null name and version, with value equality.
 */
package libversion;

import java.util.Objects;

public final class LibraryVersionValue extends LibraryVersion {

    public final String libraryName;

    public final String version;

    public LibraryVersionValue(String libraryName, String version) {
        // A null name throws NullPointerException before the version is checked.
        Objects.requireNonNull(libraryName, "Null libraryName");
        this.libraryName = libraryName;
        Objects.requireNonNull(version, "Null version");
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the accessors, so it equals any LibraryVersion implementation with the
        // same name and version.
        if (o instanceof LibraryVersion) {
            LibraryVersion that = (LibraryVersion) o;
            return libraryName.equals(that.libraryName()) && version.equals(that.version());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // 0xf4243 equals 1000003, the same value as the multiplier; * binds before ^, giving
        // ((name hash ^ 1000003) * 1000003) ^ version hash.
        return (libraryName.hashCode() ^ 0xf4243) * 1000003 ^ version.hashCode();
    }

    @Override
    public String toString() {
        return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
    }

    @Override
    public String libraryName() {
        return libraryName;
    }

    @Override
    public String version() {
        return version;
    }
}
