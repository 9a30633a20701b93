/*
 * Gets and sets the java.io.File that an object holds.
 */
package filesource;

import java.io.File;

public interface FileHolder {
    File getFile();

    void setFile(File file);
}
