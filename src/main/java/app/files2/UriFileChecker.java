/*
 * Tests whether the entries listed at a Uri include one whose name matches, ignoring case.
 */
package app.files2;

import android.net.Uri;

import com.fenlerel.libfilemng.UriOps;

import filesource.FileEntry;

public final class UriFileChecker implements FileNameMatcher {

    public Uri uri;

    public UriFileChecker(Uri uri) {

        this.uri = uri;
    }

    @Override
    public final boolean matches(String name) {

        try {

            FileEntry[] files = UriOps.listEntries(uri, false);

            for(FileEntry file : files) {

                if(file.getName().equalsIgnoreCase(name)) {

                    return true;
                }
            }
        } catch (Throwable e) {

            e.printStackTrace();
        }

        return false;
    }
}
