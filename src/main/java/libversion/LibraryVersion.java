/*
 * AutoValue-annotated pair of a library name and a version string, both exposed as abstract
 * accessors.
 */
package libversion;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class LibraryVersion {

    public abstract String libraryName();

    public abstract String version();
}
