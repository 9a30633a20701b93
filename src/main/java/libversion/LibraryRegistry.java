/*
 * Runtime set of library versions; UserAgent locks on this set while reading it.
 */
package libversion;

import java.util.HashSet;

public final class LibraryRegistry {

    public static volatile LibraryRegistry INSTANCE;

    public final HashSet<LibraryVersion> libraries;

    public LibraryRegistry() {
        this.libraries = new HashSet<>();
    }
}
