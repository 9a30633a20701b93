package app.bookmarks;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites list (bookmarks://, FileEntry.FAVORITES_URI): the bookmarked files and folders,
 * as BookmarksFragment loads them. Nothing is created here.
 */
public final class BookmarksListFragment extends BrivaRia {

    @Override
    public final DirectoryLoader createDirLoader() {
        return new BookmarksFragment();
    }

    @Override
    public final List<LocationInfo> getLocationInfos() {
        List<LocationInfo> locations = new ArrayList<>();
        locations.add(new LocationInfo(BaseApplication.get().getString(R.string.favorites), getFolderUri()));
        return locations;
    }

    @Override
    public final void createFolder(String name) {
        // the list holds bookmarks only
    }
}
