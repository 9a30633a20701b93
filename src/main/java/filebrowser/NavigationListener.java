package filebrowser;

import androidx.fragment.app.Fragment;

import com.fenlerel.libfilemng.fragment.LocationInfo;

import java.util.List;

/**
 * Told by the shown fragment where it is: the location path, the last element being the current
 * location.
 */
public interface NavigationListener {
    void onLocationChanged(List<LocationInfo> locationInfos, Fragment fragment);
}
