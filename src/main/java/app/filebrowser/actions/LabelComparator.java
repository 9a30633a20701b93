/*
 * Orders ActivityInfo objects by their loaded labels, compared as strings, using the application's
 * PackageManager. Both arguments are cast to ActivityInfo, so sorting any other element type
 * throws ClassCastException.
 */
package app.filebrowser.actions;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageItemInfo;

import com.fenlerel.android.BaseApplication;

import java.util.Comparator;

public final class LabelComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        PackageItemInfo info1 = (ActivityInfo) o1;
        PackageItemInfo info2 = (ActivityInfo) o2;
        return info1.loadLabel(BaseApplication.get().getPackageManager()).toString().compareTo(info2.loadLabel(BaseApplication.get().getPackageManager()).toString());
    }
}
