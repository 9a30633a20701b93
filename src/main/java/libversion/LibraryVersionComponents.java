package libversion;

import android.content.Context;

import q5.m_2;

/** Library version registration components. */
public final class LibraryVersionComponents {

    /** Interface that should be implemented to provide context-dependent version string. */
    public interface VersionExtractor<T> {

        /** Extract context-dependent version string. */
        String extract(T context);
    }

    /** Creates new registration component for library with given version. */
    public static q5.c_2<?> create(String libraryName, String version) {
        // A null name or version fails here, at registration, rather than later.
        LibraryVersionValue value = new LibraryVersionValue(libraryName, version);
        q5.c_2.b_2 builder = q5.c_2.a(LibraryVersion.class);
        builder.d = 1;
        builder.e = new q5.b_2(value);
        return builder.b();
    }

    /**
     * Creates new registration component for library with given context-dependent version. To
     * construct a context-dependent version string, the application can implement {@link VersionExtractor}.
     */
    public static q5.c_2<?> createWithContext(String libraryName, VersionExtractor<Context> extractor) {
        q5.c_2.b_2 builder = q5.c_2.a(LibraryVersion.class);
        builder.d = 1;
        // Adds an m_2 for Context.class, the type LibraryVersionComponent fetches from the
        // container.
        builder.a(new m_2(Context.class, 1, 0));
        // Name and version are only checked for null when the component is created, not here.
        builder.e = new LibraryVersionComponent(libraryName, extractor);
        return builder.b();
    }
}
