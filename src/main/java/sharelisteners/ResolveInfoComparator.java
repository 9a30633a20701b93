package sharelisteners;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders share targets by their label; the featured entry (a placeholder that the share sheet
 * made) stays first.
 */
public final class ResolveInfoComparator implements Comparator<ResolveInfo> {

    public final PackageManager packageManager;
    public final Collator collator = Collator.getInstance();

    public ResolveInfoComparator(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    @Override
    public int compare(ResolveInfo a, ResolveInfo b) {
        // the placeholder was made by the sheet, not resolved from an intent filter (match 0)
        boolean aFeatured = a.match == 0 && a.nonLocalizedLabel != null;
        boolean bFeatured = b.match == 0 && b.nonLocalizedLabel != null;
        if (aFeatured != bFeatured) {
            return aFeatured ? -1 : 1;
        }
        return collator.compare(String.valueOf(a.loadLabel(packageManager)), String.valueOf(b.loadLabel(packageManager)));
    }
}
