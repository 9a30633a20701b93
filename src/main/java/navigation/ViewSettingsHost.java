/*
 * A host type whose nested listener lets a folder view expose its uri, sort, view mode, filter and
 * hidden-file flag, and register hosts.
 */
package navigation;

import android.net.Uri;

import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

public interface ViewSettingsHost {
    interface ViewSettingsListener {
        Uri getFolderUri();

        void setSort(DirSort sort, boolean appMode);

        void setViewMode(DirViewMode viewMode);

        void setFileFilter(FileExtFilter filter);

        boolean isShowHidden();

        void addListener(ViewSettingsHost listener);
    }
}
