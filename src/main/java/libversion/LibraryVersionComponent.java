package libversion;

import android.content.Context;

import q5.d_2;
import q5.f_2;
import q5.t;

/** Component factory that creates a library version whose version string is extracted from the context. */
public final class LibraryVersionComponent implements f_2 {

    public final String libraryName;
    public final LibraryVersionComponents.VersionExtractor factory;

    public LibraryVersionComponent(String libraryName, LibraryVersionComponents.VersionExtractor factory) {
        this.libraryName = libraryName;
        this.factory = factory;
    }

    @Override
    public Object b(d_2 container) {
        String libName = libraryName;
        // The version is resolved when the component is created; a null name or extracted version
        // makes construction throw.
        String version = factory.extract(((t) container).get(Context.class));
        return new LibraryVersionValue(libName, version);
    }
}
