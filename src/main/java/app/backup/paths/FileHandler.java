/*
 * Handler for filesystem paths: handle builds a java.io.File from the path.
 */
package app.backup.paths;

import java.io.File;

public class FileHandler implements PathHandler {
    @Override
    public void handle(String path) {
        new File(path);
    }
}
