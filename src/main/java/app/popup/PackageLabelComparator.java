/*
 * Orders resolved activities by their loaded labels using String.compareTo, which is
 * case-sensitive, so uppercase labels sort before lowercase ones. Labels are loaded again on every
 * comparison.
 */
package app.popup;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

public final class PackageLabelComparator implements Comparator {

    @Override
    public final int compare(Object obj1, Object obj2)
    {
        return  (((ResolveInfo)obj1).loadLabel(packageManager)).toString().compareTo((((ResolveInfo)obj2).loadLabel(packageManager)).toString());
    }

    public PackageLabelComparator(PackageManager manager)
    {
        packageManager = manager;
    }

    public final PackageManager packageManager;
}
