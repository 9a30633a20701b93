/*
 * Builds the bottom sheet for sharing a file as a link: a grid of apps that accept a plain-text
 * send intent, plus the access block that controls the link's permissions. The constructor derives
 * two intents. sourceIntent keeps every builder extra and is used for validation and featured-app
 * data. sendIntent is a copy without internal extras or a component, used for querying and
 * launching apps. onCreateView filters the resolved apps, merges any featured app, fills the
 * adapter and creates the ShareAccessLogic_ShareDlg, whose link and permission state
 * ShareIntentRunnable later reads.
 */
package com.fenlerel.share;

import com.fenlerel.android.BaseApplication;
import app.actions.ResolveInfoAdapter;
import app.actions.ShareTargetAction;

import app.accounts.ops.IntentFactory;

import app.market.KnownPackages;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.share.ShareArgs;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.analytics.AnalyticsEvent;
import com.fenlerel.office.analytics.AnalyticsEventFactory;
import com.fenlerel.office.util.UiUtils;
import app.share.ShareIntentBuilder;
import dorbenix.ClientResult;
import app.support2.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ShareLinkFragment extends Fragment {
    /**
     * This is set only when at least one target app survives filtering, and stays null otherwise.
     */
    public ResolveInfoAdapter adapter;
    /**
     * This is created at the end of onCreateView. ShareIntentRunnable reads its shareLink and
     * baseState, so it is null until the view exists.
     */
    public ShareAccessLogic_ShareDlg accessLogic;
    @NonNull public final ShareArgs shareArgs;
    @NonNull public final Runnable finishCallback;
    @NonNull public final Uri uri;
    @NonNull public final Intent sourceIntent;
    @NonNull public final Intent sendIntent;
    /**
     * Synthetic entry for the package named by the featured_package extra; its activity name stays
     * empty until a matching resolved activity fills it in.
     */
    @Nullable public final ResolveInfo featuredInfo;
    public View rootView;

    public ShareLinkFragment(@NonNull ShareArgs shareArgs, @NonNull FragmentActivity activity, @NonNull Runnable finishCallback) {
        this.shareArgs = shareArgs;
        this.finishCallback = finishCallback;
        uri = Objects.requireNonNull(shareArgs.entry.uri);
        // The intent gets a resolved form of content URIs, while uri keeps the entry's own URI for
        // the access logic.
        Uri uriForIntent = UriOps.resolveIfContent(shareArgs.entry.uri, true, true);
        Intent baseIntent = new Intent();
        baseIntent.setAction(Intent.ACTION_SEND);
        baseIntent.setType("text/plain");
        sourceIntent = ShareIntentBuilder.buildShareIntent(baseIntent, activity, uriForIntent, shareArgs.isDir);
        sourceIntent.removeExtra("on_back_intent");

        // The copy leaves sourceIntent untouched. Dropping its component makes
        // queryIntentActivities list every matching app, and NEW_TASK is added for launching.
        Intent intent = new Intent(sourceIntent);
        intent.setComponent(null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.removeExtra("com.fenlerel.android.intent.start_automatically_if_only_one_item_in_the_list");
        intent.removeExtra("com.fenlerel.android.intent.sort_by_name");
        intent.removeExtra("fileUploadBundle");
        sendIntent = intent;

        ResolveInfo info = null;
        String pkg = sourceIntent.getStringExtra("featured_package");
        if (pkg != null) {
            info = new ResolveInfo();
            ActivityInfo activityInfo = new ActivityInfo();
            activityInfo.packageName = pkg;
            activityInfo.name = "";
            info.activityInfo = activityInfo;
            // The label comes from the string resource id in featured_name, with 0 used when that
            // extra is absent.
            info.nonLocalizedLabel = BaseApplication.getStringById(sourceIntent.getIntExtra("featured_name", 0));
        }
        featuredInfo = info;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intent intent = sourceIntent;
        // Without a cloud target URI or a stream extra, whether Parcelable or Serializable, a
        // toast is shown, the sheet is finished and no view is returned.
        if (intent.getParcelableExtra("share_as_link_target_mscloud_uri") == null &&
            intent.getParcelableExtra(Intent.EXTRA_STREAM) == null &&
            intent.getSerializableExtra(Intent.EXTRA_STREAM) == null) {
            ActivityLauncher.showToast(-1);
            Debug.wtf("No stream extra in intent for Send as Attachment");
            finishCallback.run();
            return null;
        }

        rootView = inflater.inflate(R.layout.bs_sheet_share_access, container, false);

        List<ResolveInfo> adapterData = new ArrayList<>();
        PackageManager pm = BaseApplication.get().getPackageManager();
        List<ResolveInfo> tempList = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Adding the featured entry first keeps it at the start of the grid.
        if (featuredInfo != null) {
            adapterData.add(featuredInfo);
        }

        for (ResolveInfo info : tempList) {
            String packageName = info.activityInfo.applicationInfo.packageName;
            // Excluded targets are Bluetooth when sharing a folder, several cloud and upload
            // handlers, the app's own save handlers in the listed packages, and any activity whose
            // name contains clipboard, checked case-insensitively.
            if ((shareArgs.isDir && info.activityInfo.packageName.equals("com.android.bluetooth"))
                    || info.activityInfo.packageName.equals("com.dropbox.android")
                    || info.activityInfo.packageName.equals("com.microsoft.skydrive")
                    || (info.activityInfo.packageName.equals("com.google.android.apps.docs") && info.activityInfo.name.equals("com.google.android.apps.docs.shareitem.UploadMenuActivity"))
                    || (info.activityInfo.name.equals("com.fenlerel.files.SaveToDriveHandlerActivity")
                    && IntentFactory.isSpecialPackage(info.activityInfo.packageName))
                    || (info.activityInfo.name.equals("com.fenlerel.files.SaveHandlerActivity")
                    && KnownPackages.fileManagerPackages[0].equals(info.activityInfo.packageName))
                    || "com.fenlerel.soldatra".equals(info.activityInfo.packageName)
                    || info.activityInfo.name.toLowerCase(Locale.ROOT).contains("clipboard")) {
                continue;
            }

            if ((featuredInfo != null)
                    && info.activityInfo.packageName.equals(featuredInfo.activityInfo.packageName)) {
                // merge into the featured entry instead of listing the app twice
                featuredInfo.activityInfo.name = info.activityInfo.name;
                // Because name is no longer empty, tapping the merged entry launches that activity
                // rather than the store URL in ShareIntentRunnable.
                continue;
            }

            if (!UiUtils.isAllowedPackage(-1, packageName)) {
                continue;
            }

            adapterData.add(info);
        }
        RecyclerView list = rootView.findViewById(R.id.app_list);
        // An empty list hides the grid and shows the no-apps message when the layout has a message
        // view. The access block is still set up below.
        if (adapterData.isEmpty()) {
            list.setVisibility(View.GONE);
            TextView textView = rootView.findViewById(R.id.message);
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.no_apps_that_can_open_this_file);
            }
        } else {
            ShareTargetAction action = new ShareTargetAction(this, 0);
            adapter = new ResolveInfoAdapter(adapterData, action);
            list.setAdapter(adapter);
            list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }

        View accessBlock = rootView.findViewById(R.id.props_access_block);
        accessLogic = new ShareAccessLogic_ShareDlg(accessBlock, requireActivity(), uri,
                shareArgs.isDir, shareArgs.entry.uri, new Object() {});
        return rootView;
    }

    /**
     * Also used by ShareIntentRunnable: it sends one shared_via event whose share_method reflects
     * whether the link grants write access, along with the target app's label.
     */
    public static void logShareAnalytics(ComponentName component, boolean writePermissions) {
        String event_value = writePermissions ? "share_as_link_writable" : "share_as_link_read_only";
        AnalyticsEvent event = AnalyticsEventFactory.createEvent("shared_via");
        event.put(event_value, "share_method");
        String appLabel = ClientResult.getAppLabel(component.getPackageName());
        event.put(appLabel, "app_name");
        event.send();
    }
}
