package libversion;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents a User-Agent string, which is composed of multiple library name and version strings
 * separated by space character.
 */
public final class UserAgent implements UserAgentProvider {
    /** Base UserAgent string that is constructed in the constructor. */
    public final String userAgentBase;

    /** Registry of libraries added at runtime. */
    public final LibraryRegistry registry;

    public UserAgent(Set<LibraryVersion> initialLibraries, LibraryRegistry registry) {
        // The base is fixed here; later changes to initialLibraries are not reflected.
        this.userAgentBase = joinLibraryVersions(initialLibraries);
        this.registry = registry;
    }

    /**
     * Joins entries as name/version with single spaces, e.g. {a/1, b/2} gives "a/1 b/2"; order
     * follows the set's iterator.
     */
    public static String joinLibraryVersions(Set<LibraryVersion> libraryVersions) {
        StringBuilder result = new StringBuilder();
        for (Iterator<LibraryVersion> iter = libraryVersions.iterator(); iter.hasNext(); ) {
            LibraryVersion libraryVersion = iter.next();
            result.append(libraryVersion.libraryName());
            result.append('/');
            result.append(libraryVersion.version());
            if (iter.hasNext()) {
                result.append(' ');
            }
        }
        return result.toString();
    }

    /**
     * Returns the User-Agent string: the base agent, followed by a space and the
     * $library_name/$library_version pairs of the registered libraries, if there are any.
     *
     * @return a User-Agent string identifying the client.
     */
    @Override
    public String getUserAgent() {
        final Set<LibraryVersion> libs;
        // Reads lock on the registry's set, so writers should synchronize on the same set.
        synchronized (this.registry.libraries) {
            libs = Collections.unmodifiableSet(this.registry.libraries);
        }
        // With nothing registered the base is returned alone, with no trailing space.
        if (libs.isEmpty()) {
            return userAgentBase;
        }
        final Set<LibraryVersion> registeredLibs;
        synchronized (this.registry.libraries) {
            registeredLibs = Collections.unmodifiableSet(this.registry.libraries);
        }
        // E.g. base "a/1" and registered b/2 give "a/1 b/2".
        return userAgentBase + ' ' + joinLibraryVersions(registeredLibs);
    }
}
