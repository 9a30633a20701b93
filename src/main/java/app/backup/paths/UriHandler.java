package app.backup.paths;

import android.net.Uri;

public class UriHandler implements PathHandler {
    @Override
    public void handle(String path) {
        Uri.parse(path);
    }
}
