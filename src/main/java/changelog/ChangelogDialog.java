package changelog;

import android.net.Uri;
import android.text.TextUtils;

import app.tagmanager.TagManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The "what's new" list: the app features announced as new, named by their URIs in the remote
 * config value "changelogNewFeatures" (comma separated).
 */
public final class ChangelogDialog {

    public static List<Uri> getNewFeaturesUris() {
        List<Uri> uris = new ArrayList<>();
        String value = TagManager.getStringOrEmpty("changelogNewFeatures");
        if (TextUtils.isEmpty(value)) {
            return uris;
        }
        for (String s : value.split(",")) {
            s = s.trim();
            if (!s.isEmpty()) {
                uris.add(Uri.parse(s));
            }
        }
        return uris;
    }

    private ChangelogDialog() {
    }
}
