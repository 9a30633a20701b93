/*
 * Holds the display data for one menu entry. The title and summary can be given directly or as
 * resource ids, and the icon switches to pathIcon once a path is set.
 */
package app.filebrowser.actions;

import app.util.FileUtils2;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

// info about menu entry
public final class MenuEntryInfo {

    public String title;
    public CharSequence summary;

    public String path;

    public int titleRes = -1;
    public int iconRes = R.drawable.ic_mime_unknown;

    public int pathIcon = -1;
    public int summaryRes = -1;

    public final int getIconRes() {
        // Example: with path set and pathIcon 5, 5 is returned; while pathIcon is still -1 or path
        // is null, iconRes is used.
        return path != null && pathIcon >= 0 ? pathIcon : iconRes;
    }

    public final String getTitle() {
        // The string resource is loaded once and cached. setTitle turns an empty string into null,
        // so a later call falls back to titleRes.
        if (title == null && titleRes >= 0) {
            title = BaseApplication.get().getString(titleRes);
        }
        return title;
    }

    public final void setTitle(String title) {
        this.title = title != null && title.length() <= 0 ? null : title;
    }

    public final void setPath(String s) {
        this.path = FileUtils2.trimSlashes(s);
    }

    public final void setSummary(CharSequence s) {
        this.summary = s != null && s.length() <= 0 ? null : s;
    }
}
