/*
 * Tests whether a file with a given name exists directly inside a local directory, encoding the
 * name first when the directory is a vault location, whose stored names are encoded. Case
 * sensitivity is whatever the file system applies.
 */
package app.files2;

import android.net.Uri;

import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultUtils;

import java.io.File;

public final class DirectoryFileChecker implements FileNameMatcher {

    public final File directory;

    public DirectoryFileChecker(String directory) {

        this.directory =  new File(directory);
    }

    public DirectoryFileChecker(File directory) {

        this.directory = directory;
    }

    @Override
    public final boolean matches(String name) {

        if(VaultUtils.isVaultUri(Uri.fromFile(directory))) {

            name = Vault.getEncodedName(name);
        }

        return new File(directory, name).exists();
    }
}
