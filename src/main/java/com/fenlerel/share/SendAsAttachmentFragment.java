/*
 * Shows the apps that can receive a file as a send attachment, in a four-column grid. One
 * constructor builds an ACTION_SEND intent from the share arguments (content URI, adjusted MIME
 * type, optional upload bundle) and passes it through ShareIntentBuilder; the other takes a
 * prepared intent. onCreateView copies that intent into pickerIntent, queries the activities that
 * match it, filters and sorts them, and hands them to a ResolveInfoAdapter whose
 * ShareTargetHandler is given this fragment. launchSendIntent fills in the final single or
 * multiple send intent for a chosen component and starts it.
 */
package com.fenlerel.share;

import com.fenlerel.android.BaseApplication;
import app.actions.ResolveInfoAdapter;
import app.actions.ShareTargetHandler;
import app.actions.ShareTaskRunner;

import app.accounts.ops.IntentFactory;

import app.market.KnownPackages;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.fc_common.share.ShareArgs;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.soldatra.FileUploadBundle;
import com.fenlerel.office.util.UiUtils;

import com.fenlerel.android.ui.ViewUtils;
import app.utils2.MimeTypes;
import app.share.ShareIntentBuilder;
import app.support2.ActivityLauncher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SendAsAttachmentFragment extends Fragment {
    /**
     * The intent the picker is derived from; it is set once by a constructor and never reassigned.
     */
    public final Intent sourceIntent;
    /**
     * A copy of sourceIntent with the component cleared and the control extras removed; it is set
     * in onCreateView and used to query target activities.
     */
    public Intent pickerIntent;
    /**
     * Run when the intent has no stream extra, to end the share flow.
     */
    public final Runnable finishCallback;
    /**
     * A placeholder for the package named in the featured_package extra. Its class name is taken
     * from a resolved activity of that package, and if several match, the last one seen wins.
     */
    @Nullable
    public ActivityInfo featuredActivity;
    public final ShareArgs shareArgs;

    public SendAsAttachmentFragment(final ShareArgs shareArgs, final FragmentActivity activity, final ShareTaskRunner finishCallback) {
        this.shareArgs = shareArgs;
        this.finishCallback = finishCallback;

        Uri uri = UriOps.toContentUri(shareArgs.entry.uri, null);
        String mimetype = shareArgs.mimeType;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        // text/plain is replaced by application/octet-stream before the empty check, so it is
        // never derived from the extension.
        if ("text/plain".equals(mimetype))
            mimetype = "application/octet-stream";

        // When no MIME type is given, it is derived from the URI's file extension.
        if (TextUtils.isEmpty(mimetype))
            mimetype = MimeTypes.getMimeType(UriOps.getFileExtension(uri));
        sendIntent.setType(mimetype);

        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // In premium overlay builds, an upload bundle with the same URI and MIME type is attached;
        // onCreateView strips it again from pickerIntent.
        if (!sendIntent.hasExtra("fileUploadBundle") && VersionCompatibilityUtils.isPremiumOverlayBuild()) {
            final FileUploadBundle bundle = new FileUploadBundle();
            bundle.setUri(uri);
            bundle.setMimeType(mimetype);
            sendIntent.putExtra("fileUploadBundle", bundle);
        }

        Intent mainIntent = ShareIntentBuilder.buildShareIntent(sendIntent, activity, null, false);
        this.sourceIntent = mainIntent;
    }

    /**
     * The prepared intent is used as it is; no URI, MIME or bundle handling is done here.
     */
    public SendAsAttachmentFragment(final ShareArgs shareArgs, Intent sourceIntent, final ShareTaskRunner finishCallback) {
        this.shareArgs = shareArgs;
        this.finishCallback = finishCallback;
        this.sourceIntent = sourceIntent;
    }

    @Nullable
    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        ShareArgs args = shareArgs;
        Intent intent = this.sourceIntent;
        View root = inflater.inflate(R.layout.send_as_attachment, container, false);

        View tip = root.findViewById(R.id.take_note);
        ViewUtils.setGone(tip);

        // The work is done on a copy, so sourceIntent keeps its extras; that is why sort_by_name
        // can still be read from the original below.
        pickerIntent = new Intent(intent);
        pickerIntent.setComponent(null);   // Reset it as we will use it to pick the target app.
        pickerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These control extras are removed so that target apps never receive them.
        pickerIntent.removeExtra("com.fenlerel.android.intent.start_automatically_if_only_one_item_in_the_list");
        pickerIntent.removeExtra("com.fenlerel.android.intent.sort_by_name");
        pickerIntent.removeExtra("fileUploadBundle");
        // Defaults to true, so the list is sorted by label unless the extra is explicitly false.
        boolean sortByName = intent.getBooleanExtra("com.fenlerel.android.intent.sort_by_name", true);

        PackageManager pm = BaseApplication.get().getPackageManager();
        // retrieve the activities that will handle the share intent
        Intent target = pickerIntent;
        // MATCH_DEFAULT_ONLY limits the results to activities that accept the default category.
        List<ResolveInfo> list = pm.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);

        List<ResolveInfo> targetActivities = new ArrayList<>();
        String featuredPackage = intent.getStringExtra("featured_package");
        // A featured package gets a synthetic entry added ahead of the resolved apps, with an
        // empty class name and a label read from the featured_name string resource id. Sorting
        // below may move it.
        if (featuredPackage != null) {
            ResolveInfo resolveInfo = new ResolveInfo();
            ActivityInfo info = new ActivityInfo();
            resolveInfo.activityInfo = info;
            info.packageName = featuredPackage;
            info.name = "";
            featuredActivity = info;
            resolveInfo.nonLocalizedLabel = BaseApplication.getStringById(intent.getIntExtra("featured_name", 0));
            targetActivities.add(resolveInfo);
        }

        // The stream may arrive as a Parcelable or a Serializable extra; the intent counts as
        // having no stream only when both are null.
        Object streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (streamUri == null)
            streamUri = intent.getSerializableExtra(Intent.EXTRA_STREAM);

        boolean noStreamInIntent = (streamUri == null);
        boolean usePickerExplicitly = intent.getBooleanExtra("use_picker_explicitly_extra", false);
        // The list is built when a stream exists, or when use_picker_explicitly_extra forces the
        // picker.
        if (!noStreamInIntent || usePickerExplicitly) {
            for (ResolveInfo r : list) {
                ActivityInfo info = r.activityInfo;
                String packageName = info.applicationInfo.packageName;

                // Bluetooth is not offered when the shared entry is a directory.
                if (args.isDir) {
                    if (info.packageName.equals("com.android.bluetooth")) {
                        continue;
                    }
                }

                // skip the save to drive handler of these packages
                if (info.name.equals("com.fenlerel.files.SaveToDriveHandlerActivity")
                        && IntentFactory.isSpecialPackage(info.packageName))
                    continue;

                // The save handler of the first known file manager package is skipped.
                if (info.name.equals("com.fenlerel.files.SaveHandlerActivity")
                        && KnownPackages.fileManagerPackages[0].equals(info.packageName))
                    continue;

                // A resolved activity from the featured package is not listed a second time; it
                // only supplies the class name for the synthetic featured entry.
                if (featuredActivity != null
                        && info.packageName.equals(featuredActivity.packageName)) {
                    featuredActivity.name = info.name;
                    continue;
                }
                // The remaining activities are listed only if UiUtils allows their application
                // package.
                if (UiUtils.isPackageAllowed(-1, packageName)) {
                    targetActivities.add(r);
                }
            }

            final RecyclerView recyclerView = root.findViewById(R.id.ToolBox_list);
            TextView emptyView = root.findViewById(2131362950);
            // With no targets, the grid is hidden and the no-option message is shown, but only if
            // the empty view exists in the layout.
            if (targetActivities.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.no_option_to_edit_file);
                }
            } else {

                if (sortByName) {
                    // Sorting uses each label as loaded through PackageManager, and the featured
                    // entry is sorted along with the rest.
                    Comparator<ResolveInfo> orderByName = Comparator.comparing(resolveInfo -> resolveInfo.loadLabel(pm).toString());
                    targetActivities.sort(orderByName);
                }
                recyclerView.setAdapter(new ResolveInfoAdapter(targetActivities, new ShareTargetHandler(this, 0)));
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            }
        }

        // Without a stream, even if a list was shown because of use_picker_explicitly_extra, a
        // toast is shown, the problem is logged and finishCallback is run. The title is then left
        // unset.
        if (noStreamInIntent) {
            ActivityLauncher.showToast(-1);
            Debug.wtf("No stream extra in intent for Send as Attachment");
            finishCallback.run();
            return root;
        }

        final TextView titleText = root.findViewById(R.id.FileNamesSendText);
        titleText.setText(args.name);

        // For multiple files, the title becomes a plural string built from the first name and
        // numAdditionalEntries, for example the name plus 2 more.
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            int numEntries = args.numAdditionalEntries;
            String title = args.name;
            titleText.setText(BaseApplication.getPluralString(R.plurals.file_and_more_link, numEntries, title, numEntries));
        }

        return root;
    }

    public static void launchSendIntent(final ShareArgs shareArgs, final Intent targetIntent, final ComponentName component, final Fragment baseFragment) {
        if (shareArgs.numAdditionalEntries == 0) {
            String mime = shareArgs.mimeType;
            final String mimeType = TextUtils.isEmpty(mime) ? "*/*" : mime;
            targetIntent.setAction(Intent.ACTION_SEND);
            targetIntent.putExtra(Intent.EXTRA_STREAM, UriOps.toContentUri(shareArgs.entry.uri, null));
            targetIntent.setType(mimeType);
            targetIntent.setComponent(component);
            ActivityLauncher.startFragmentIntent(baseFragment, targetIntent);
        } else {
            targetIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            targetIntent.setComponent(component);
            ActivityLauncher.startFragmentIntent(baseFragment, targetIntent);
        }
    }
}
