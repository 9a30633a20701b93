/*
 * Lists the apps that can view a uri and shows them in a list. findOpenWithActivities queries the
 * package manager twice with one VIEW intent, first as is and then with the launcher category
 * added, merges the results keeping one activity per non-empty label, and sorts them;
 * ActivityInfoAdapter renders each activity's label and icon in a row.
 */
package app.filebrowser.actions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class OpenWithUtils {
    
    /*
     * Finds the activities that can view the given uri, launcher activities first,
     * one per label, sorted.
     */
    public static List<ActivityInfo> findOpenWithActivities(final Uri uri, String mimeType) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, (mimeType == null ? "*/*" : mimeType));
        
        List<ResolveInfo> resolveInfoList = new ArrayList<>();
        try {
            // A failed query leaves its list empty instead of propagating the error.
            resolveInfoList = BaseApplication.get().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        } catch (Throwable t) {}
        
        final List<ActivityInfo> result = new ArrayList<>(resolveInfoList.size());
        final HashSet<String> usedLabels = new HashSet<>();
        
        // The same intent object is changed here, so the second query matches only activities that
        // also declare the launcher category.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = new ArrayList<>();
        try {
            resolveInfos = BaseApplication.get().getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_ALL);
        } catch (Throwable t) {}
        
        // try to add the apps with launcher intent the first
        for (ResolveInfo resolveInfo : resolveInfos) {
            final String label = resolveInfo.activityInfo
                    .loadLabel(BaseApplication.get().getPackageManager()).toString();
            // Launcher matches are added without the exported check the second loop applies. The
            // label is the dedupe key: an activity whose label is empty or already taken is
            // skipped, even when it comes from another package.
            if (!label.isEmpty() && !usedLabels.contains(label)) {
                result.add(resolveInfo.activityInfo);
                usedLabels.add(label);
            }
        }
        
        // add other exported apps with the view intent
        for (ResolveInfo resolveInfo : resolveInfoList) {
            // skip activities that are not exported
            if (!resolveInfo.activityInfo.exported)
                continue;
            
            final String label = resolveInfo.activityInfo
                    .loadLabel(BaseApplication.get().getPackageManager()).toString();
            // Because this loop runs second, when a launcher activity and another activity share a
            // label, the launcher one is kept; two activities labelled "Viewer" leave only the
            // launcher's.
            if (!label.isEmpty() && !usedLabels.contains(label)) {
                result.add(resolveInfo.activityInfo);
                usedLabels.add(label);
            }
        }
        
        // Sorting happens after dedupe, so the launcher-first order only decides which duplicate
        // survives, not where it ends up.
        Collections.sort(result, new LabelComparator());
        
        return result;
    }
    
    /**
     * Read-only adapter over the given list; it holds the list as passed, and its observer methods
     * keep nothing, so changes to activityInfos are never announced to the list view.
     */
    public static final class ActivityInfoAdapter implements ListAdapter {
        public List<ActivityInfo> activityInfos;
        public Activity activity;
        
        public ActivityInfoAdapter(final List<ActivityInfo> activityInfos, final Activity activity) {
            this.activityInfos = activityInfos;
            this.activity = activity;
        }
        
        @Override
        public final View getView(final int position, View view, final ViewGroup viewGroup) {
            // A recycled row is reused and a new row is inflated only when none is passed in;
            // label and icon are loaded from the package manager on each call.
            if (view == null)
                view = View.inflate(this.activity, R.layout.open_as_app_list_item, null);
            final TextView text_view = view.findViewById(R.id.list_item_label);
            final ImageView image_view = view.findViewById(R.id.list_item_icon);
            text_view.setText(this.activityInfos.get(position).loadLabel(this.activity.getPackageManager()));
            image_view.setImageDrawable(this.activityInfos.get(position).loadIcon(this.activity.getPackageManager()));
            return view;
        }
        
        // implements ListAdapter
        @Override
        public final boolean areAllItemsEnabled() {
            return true;
        }
        
        // implements ListAdapter
        @Override
        public final int getCount() {
            return this.activityInfos.size();
        }
        
        // implements ListAdapter
        @Override
        public final Object getItem(final int position) {
            return this.activityInfos.get(position);
        }
        
        // implements ListAdapter
        @Override
        public final long getItemId(final int index) {
            // Every item has id 0, in line with hasStableIds returning false.
            return 0L;
        }
        
        // implements ListAdapter
        @Override
        public final int getItemViewType(final int index) {
            return 0;
        }
        
        // implements ListAdapter
        @Override
        public final int getViewTypeCount() {
            return 1;
        }
        
        // implements ListAdapter
        @Override
        public final boolean hasStableIds() {
            return false;
        }
        
        // implements ListAdapter
        @Override
        public final boolean isEmpty() {
            // A null list counts as empty here.
            return this.activityInfos == null || this.activityInfos.size() == 0;
        }
        
        // implements ListAdapter
        @Override
        public final boolean isEnabled(final int index) {
            return true;
        }
        
        // implements ListAdapter
        @Override
        public final void registerDataSetObserver(final DataSetObserver o) {}
        
        // implements ListAdapter
        @Override
        public final void unregisterDataSetObserver(final DataSetObserver o) {}
    }
}
