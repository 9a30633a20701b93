/*
 * Bottom-sheet picker for sending a file to another app, either as an attachment or as a shareable
 * link. onCreateView reads the arguments intent, builds a ChatBundle, copies the intent into
 * sendIntent without the picker-only extras, and filters the matching activities into a grid.
 * Every pick goes through proceedWith. When a link is needed, proceedWith parks the action, starts
 * the link request once, and arms a 2.5 second timeout. onLinkReady replays the parked action, and
 * handleError resets the state. Fields such as linkText, waitingForLink, loading and pendingAction
 * are shared across these callbacks, and the view is refreshed by posting to rootView.
 */
package com.fenlerel.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.premium.ClickHandler;

import app.market.KnownPackages;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.fc_common.share.ShareArgs;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.ChatConstants;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.office.chat.ShareLinkUtils;
import com.fenlerel.office.chat.fragment.OfficeShareFragment;
import com.fenlerel.office.exceptions.MsCloudUploadTooLarge;
import com.fenlerel.office.util.NoInternetException;
import com.fenlerel.updatemanager.DirUpdateManager;

import sharelisteners.CopyToDriveClickListener;
import sharelisteners.ResolveInfoComparator;

import pickers.ShareItemListener;

import app.accounts.IntentFactory;

import accounts.CloudUris;

import app.chat.DispatchingListener;

import account.ui.DeferredActionRunnable;

import app.connect.ThemeUtils;

import app.popup.ShareSheetActivity;

import app.util2.DialogUtils;

import app.chat.pending.PendingEventsHandler;

import analytics2.Analytics;

import analytics2.AnalyticsEvent;

import app.util.ActivityHelper;

import app.network.NetworkDialogs;

import app.network.NetworkUtils;

import app.offline.OfflineFileDatabase;

import crashreport.ErrorDialogs;

import debugging.DebugConfig;

import copypaste.PasteCallbacks;

import filesource.FileEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ShareOptionsPickerFragment extends Fragment implements PendingEventsHandler {

    /**
     * A pseudo component that stands for the clipboard row, so clipboard shares can be logged and
     * tracked like app picks.
     */
    public static final ComponentName CLIPBOARD_COMPONENT = new ComponentName("clipboard", "clipboard");

    public final PrivoViaManager taskManager;

    /**
     * Guards createShareLink so that repeated picks while a link is pending start only one
     * request; handleError sets it back to true when it cannot handle a failure, so the next pick
     * retries.
     */
    public boolean needsUpload = true;
    @Nullable
    public Uri uploadedUri = null;

    @Nullable
    public ActivityInfo featuredActivityInfo;
    @Nullable
    public Uri linkUri;
    @Nullable
    public String linkText;
    /**
     * True from the moment a pick asks for a link until the link arrives or an error is handled;
     * while it is set, proceedWith ignores further picks.
     */
    public boolean waitingForLink;
    /**
     * The pick that is waiting for the link, replayed by onLinkReady; onStop clears it so that a
     * link arriving later launches nothing.
     */
    @Nullable
    public Runnable pendingAction;
    public ComponentName pendingComponent;
    public Intent sendIntent;
    /**
     * Set by onLinkTimeout when the link takes longer than the delay; while it is set, picks only
     * shake the link line.
     */
    public boolean loading;
    public TextView linkView;
    @Nullable
    public ChatBundle chatBundle;

    /**
     * Stored once so that postDelayed and every removeCallbacks refer to the same Runnable
     * instance, since removeCallbacks matches by identity.
     */
    public final Runnable timeoutTask;
    public View rootView;
    public ComponentName chosenComponent;
    public Intent argsIntent;
    public boolean copyToClipboard;
    public Runnable finishAction;
    public ShareArgs shareArgs;

    public ShareOptionsPickerFragment(@NonNull Intent argsIntent, @NonNull Runnable finishAction, @NonNull PrivoViaManager taskManager) {
        // The arguments intent is taken as built; onCreateView later reads from it the ShareArgs
        // under "args", the ChatBundle and the link target.
        this.timeoutTask = this::onLinkTimeout;
        this.argsIntent = argsIntent;
        this.finishAction = finishAction;
        this.taskManager = taskManager;
    }

    public ShareOptionsPickerFragment(@NonNull ShareArgs args, boolean as_link, @NonNull Activity activity,
                                      @NonNull Runnable finishAction, @NonNull PrivoViaManager taskManager) {
        this.timeoutTask = this::onLinkTimeout;

        if (as_link) {
            // Link mode builds the share-link intent for the resolved uri and drops its
            // back-navigation extra; both branches store the ShareArgs under "args" so
            // onCreateView can rebuild the ChatBundle from it.
            argsIntent = ShareLinkUtils.createShareLinkIntent(activity, UriOps.resolveUriOrSelf(args.entry.uri, true, true), args.isDir);
            argsIntent.putExtra("args", args);
            argsIntent.removeExtra("on_back_intent");
        } else {
            Uri uriForSharing = UriOps.getShareableUri(args.entry.uri, null, null);
            Intent intent = new Intent();
            intent.putExtra("args", args);
            argsIntent = OfficeShareFragment.createShareIntent(intent, activity, uriForSharing, args.mimeType);
        }

        this.finishAction = finishAction;
        this.taskManager = taskManager;
    }

    /**
     * Prepares a bundle for a silent share upload. Its destination is the account uri with the
     * bundle name appended as one path segment, so a bundle named "a.pdf" goes to the account uri
     * plus "/a.pdf". Ready is held false while the fields change and set true only at the end. A
     * new random request id is drawn on every call, and the bundle uri is replaced only when
     * uploadedUri is non-null.
     */
    public static void configureBundle(@NonNull ChatBundle bundle, @Nullable Uri uploadedUri) {
        bundle.setPriority(100L);
        Uri backEndUri = CloudUris.buildAccountUri(BaseApplication.getLoginInstance().getAccountId()).buildUpon()
                .appendPath(bundle.getName()).build();
        bundle.setDestinationUri(backEndUri.toString());
        // do not create duplicates
        bundle.setDeduplicateStrategy(Files.DeduplicateStrategy.fail);
        bundle.setUploadMode(ChatConstants.SHARE_UPLOAD_MODE);
        bundle.setFlags(4);
        bundle.setSilent(true);
        bundle.markPending();
        bundle.setReady(false);
        bundle.resetProgress();
        bundle.setRequestId(UUID.randomUUID().toString());

        if (uploadedUri != null) {
            bundle.setUri(uploadedUri);
        }

        bundle.setReady(true);
    }

    /**
     * Runs when a link arrives and first cancels the timeout. If the activity is gone, the link is
     * dropped. Otherwise the waiting flags are cleared before the parked pick is replayed, because
     * proceedWith returns early while either flag is set.
     */
    public static void onLinkReady(ShareOptionsPickerFragment fragment, String msg) {
        BaseApplication.mainHandler.removeCallbacks(fragment.timeoutTask);
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        fragment.linkText = msg; // link created / found
        fragment.loading = false;
        fragment.waitingForLink = false;
        fragment.refreshView();
        fragment.proceedWith(fragment.pendingAction, fragment.pendingComponent);
    }

    /**
     * Gate for every pick. A null action does nothing. While loading, the link line shakes; while
     * waiting, the pick is ignored. Without a link target, the pick is logged and runs at once.
     * With a link still missing, the pick is parked and the link is requested. Once the link
     * exists, it is put into sendIntent as EXTRA_TEXT before the action runs.
     */
    public final void proceedWith(@Nullable Runnable runnable, ComponentName component) {
        if (runnable == null) {
            return;
        }

        if (loading) {
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.bounce_animation);
            linkView.startAnimation(shake);
            return;
        }

        if (waitingForLink) {
            return;
        }

        if (linkUri != null && !shareArgs.vault) {
            UriOps.isMsCloudUri(shareArgs.entry.uri);
            // This app's ActivityCallbacks has no link-copied hook (as in PendingUploadClickListener).
            java.util.Objects.requireNonNull(DebugConfig.activityCallbacks);
        }

        if (linkUri == null) {
            logShareEvent(component);
            runnable.run();
            return;
        }

        if (linkText == null) { // no link generated

            // With no network, nothing is parked and no timeout is armed, so the next pick tries
            // again.
            if (!NetworkUtils.isNetworkOnline()) {
                ErrorDialogs.showNoNetworkError(getActivity(), null);
                return;
            }

            pendingAction = runnable;
            pendingComponent = component;
            // If the link is not back within 2500 ms, onLinkTimeout switches the sheet to its
            // loading state.
            BaseApplication.mainHandler.postDelayed(timeoutTask, 2500);

            waitingForLink = true;
            if (needsUpload) {
                needsUpload = false;
                createShareLink(linkUri);

            }
            return;
        } else {
            // The parked pick is cleared so that a later link callback cannot run it a second
            // time.
            pendingAction = null;
            sendIntent.putExtra(Intent.EXTRA_TEXT, linkText);
            logShareEvent(component);
            runnable.run();
        }
    }

    /**
     * Returns true when the failure has been dealt with here, or when nothing should follow
     * because the activity is finishing; callers show their own message only on false. An upload
     * that is too large just closes the sheet. Access errors offer copying the file to the user's
     * own drive, or a login dialog when the user is logged out.
     */
    public final boolean handleError(@Nullable Throwable e) {
        Activity activity = getActivity();
        if (e instanceof MsCloudUploadTooLarge) {
            finish();
            return true;
        }
        // The bundle is prepared again with the last uploaded uri, and the timeout is dropped
        // before the activity check, so neither is left behind when the sheet is closing.
        configureBundle(chatBundle, uploadedUri);
        BaseApplication.mainHandler.removeCallbacks(timeoutTask);

        if (activity == null || activity.isFinishing()) {
            return true;
        }

        loading = false;
        waitingForLink = false;
        refreshView();

        boolean handled = false;

        if (e != null) {
            if (e instanceof ApiException && ((ApiException) e).getApiErrorCode() == ApiErrorCode.faeNoAccessGranted) {
                showCopyToDriveDialog(chatBundle, false);
                handled = true;
            } else if (e instanceof ApiException && ((ApiException) e).getApiErrorCode() == ApiErrorCode.faeNoReadAccess) {
                if (!BaseApplication.getLoginInstance().isLoggedIn()) {
                    BaseApplication.getLoginInstance().createLoginDialog(false, true, "share_file_as_link", 8, false);
                } else {
                    showCopyToDriveDialog(chatBundle, true);
                }

                handled = true;
            }
        }

        if (handled) {
            return true;
        } else {
            // reset
            needsUpload = true;
            return false;
        }

    }

    /**
     * An empty class name marks the featured placeholder whose package had no matching activity;
     * it opens the system chooser over sendIntent. Any other target is launched directly with
     * sendIntent, going through proceedWith so that a link share waits for its link.
     */
    public final void onComponentPicked(ComponentName component) {
        boolean chatPackage = !TextUtils.isEmpty(component.getClassName());

        if (!chatPackage) {
            proceedWith(() -> {
                ActivityHelper.startFragmentSafe(this, Intent.createChooser(sendIntent, null));
                finish();
            }, component);
        } else {
            // chosenComponent is kept from the first pick while a link is pending, so later taps
            // do not overwrite it.
            if (!waitingForLink) {
                chosenComponent = component;
            }

            // Bluetooth skips proceedWith and sends the file itself: several entries become
            // ACTION_SEND_MULTIPLE, and a single one sends the bundle's shareable uri as
            // EXTRA_STREAM.
            if (component.getPackageName().equals("com.android.bluetooth")) {
                logShareEvent(component);
                if (shareArgs.numAdditionalEntries > 0) { // multiple entries
                    sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    sendIntent.setComponent(component);
                    ActivityHelper.startFragmentSafe(this, sendIntent);
                    finish();
                } else {
                    logShareEvent(component);
                    if (Debug.assertNot(chatBundle == null)) {
                        // there was no data for sending this file,
                        return;
                    }
                    Uri streamUri = UriOps.getShareableUri(chatBundle.getUri(), null, null);
                    String mimeType = chatBundle.getMimeType();

                    // An empty mime type would leave the intent without a usable type, so the
                    // wildcard is used instead.
                    if (TextUtils.isEmpty(mimeType))
                        mimeType = "*/*";
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, streamUri);
                    sendIntent.setType(mimeType);
                    sendIntent.setComponent(component);
                    ActivityHelper.startFragmentSafe(this, sendIntent);
                    finish();
                }
            } else {
                proceedWith(() -> {
                    ActivityHelper.startFragmentSafe(this, sendIntent.setComponent(component));
                    finish();
                }, component);
            }
        }
    }

    /**
     * Builds the dialog from a layout that hides the avatar and shows an ownership image; its
     * confirm button hands the bundle and openRequestAccess to CopyToDriveClickListener.
     */
    public final void showCopyToDriveDialog(ChatBundle bundle, boolean openRequestAccess) {
        Resources res = getResources();
        res.getDimensionPixelSize(R.dimen.file_properties_avatar_size);
        res.getDimensionPixelSize(R.dimen.share_link_in_avatar_size);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.share_as_link_alert_dialog_layout, null);
        AvatarView avatar = dialogLayout.findViewById(R.id.share_as_link);
        ViewUtils.hideGone(avatar);
        ImageView image = dialogLayout.findViewById(R.id.share_as_link_image_view);
        ViewUtils.show2(image);
        image.setImageResource(R.drawable.ic_shared_with_me_ownership);
        dialogBuilder.setView(dialogLayout);
        dialogBuilder.setPositiveButton(R.string.btn_share_link_copy_to_my_drive_v2, new CopyToDriveClickListener(this, bundle, openRequestAccess));
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = dialogBuilder.create();
        DialogUtils.show(dialog);
    }

    /**
     * Three paths. A cloud uri asks ShareLinkUtils for a link, and the callbacks below route to
     * onLinkReady or handleError. Offline, a deferred error message is posted. Otherwise the
     * bundle's local file is uploaded through ChatManager and recorded in OfflineFileDatabase, and
     * ShareOptionsCallback receives the progress of that upload.
     */
    public final void createShareLink(@NonNull Uri uri) {
        if (UriOps.isMsCloudUri(uri)) {
            // Stored so that later picks share this uri as a link.
            this.linkUri = uri;
            FileId fId = CloudUris.createFileId(CloudUris.getKeySegment(uri), BaseApplication.getLoginInstance().getAccountId());

            ShareLinkUtils.getShareLink(fId, new PasteCallbacks() {
                @Override
                public final void onStarted() {

                }

                @Override
                public final void onEntryResolved(FileEntry fileEntry) {

                }

                @Override
                public final void onLinkCreated(String link) {
                    // The waiting pick is replayed first; then a shared-state update is sent for
                    // the uri.
                    onLinkReady(ShareOptionsPickerFragment.this, link);
                    DirUpdateManager.sendSharedUpdate(uri, true);
                }

                @Override
                public final void onError(Throwable e) {
                    // The messages below run only when handleError left the failure unhandled; a
                    // missing entry gets a wording that depends on whether a folder or a file was
                    // shared.
                    if (handleError(e)) {
                        return;
                    }
                    if (e instanceof NoInternetException) {
                        showErrorMessage(ShareOptionsPickerFragment.this, BaseApplication.get().getString(R.string.error_no_network), false);
                        return;
                    }

                    ApiException ee = ErrorDialogs.getApiException(e);

                    if (ee != null && ee.getApiErrorCode() == ApiErrorCode.faeEntryNotFound) {
                        if (shareArgs.isDir) {
                            showErrorMessage(ShareOptionsPickerFragment.this, BaseApplication.get().getString(R.string.error_text_while_cannot_access_deleted_account_folder), false);
                        } else {
                            showErrorMessage(ShareOptionsPickerFragment.this, BaseApplication.get().getString(R.string.anon_file_not_found), false);
                        }
                    } else {
                        showErrorMessage(ShareOptionsPickerFragment.this, BaseApplication.get().getString(R.string.failed_create_shareable_link), true);
                    }
                }

                @Override
                public final void onLinkCreatedWithInfo(String url, FileInfo fileInfo) {
                    // Any extra file info is ignored, so this path behaves exactly like
                    // onLinkCreated.
                    this.onLinkCreated(url);
                }

                @Override
                public final void onNetworkUnavailable() {
                    if (handleError(null)) {
                        return;
                    }
                    NetworkDialogs.showNoNetworkDialog(ShareOptionsPickerFragment.this.getContext());
                }
            });
        } else if (!NetworkUtils.isNetworkOnline()) {
            String errorDesc = BaseApplication.get().getString(R.string.error_no_network);
            rootView.post(new DeferredActionRunnable(this, errorDesc, false));
            // handleError(null) clears the waiting state and sets needsUpload back, so the next
            // pick can retry once the network is back.
            handleError(null);
        } else {
            // setup chat stuff
            Uri uriToUpload = chatBundle.getUri();
            this.uploadedUri = uriToUpload;
            // uploadedUri is set first, so a later handleError prepares the bundle again with the
            // same file.
            configureBundle(chatBundle, uriToUpload);

            // Records the pending upload, keyed by its destination uri, with the local uri, size,
            // time, deduplicate strategy and mime type.
            OfflineFileDatabase.getInstance().upsert(Uri.parse(chatBundle.getDestinationUri()), uriToUpload, chatBundle.getSize(), System.currentTimeMillis(), chatBundle.getDeduplicateStrategy(), chatBundle.getMimeType());

            ChatBundle bundle = this.chatBundle;

            ChatManager.sendBundle(bundle, new DispatchingListener(new ShareOptionsCallback(this)));

            // The task id is read after sendBundle has queued the bundle and is stored against the
            // local uri in the offline database.
            int taskId = ChatManager.getTaskId(bundle);
            OfflineFileDatabase.getInstance().setTaskId(taskId, uriToUpload);
        }
    }

    public static void showErrorMessage(ShareOptionsPickerFragment fragment, String errorDesc, boolean tryAgain) {
        // Posting to rootView runs the message on the UI thread after any pending layout,
        // whichever thread the callback came from.
        fragment.rootView.post(new DeferredActionRunnable(fragment, errorDesc, tryAgain));
    }

    public final void logShareEvent(ComponentName component) {
        AnalyticsEvent e = Analytics.createEvent("shared_via");
        // The share method follows linkUri: null means the file goes as an attachment, and any
        // other value means a link.
        e.putParam("share_method", linkUri == null ? "share_as_attachment" : "share_as_link");
        e.putParam("app_name", ShareSheetActivity.labelFor(component.getPackageName()));
        e.sendMsEvent();
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.md_share_link_bottom_sheet_layout, container, false);
        linkView = rootView.findViewById(R.id.link_view);

        // When ShareArgs are present, a ChatBundle is built from them and stored back in the
        // intent, so the read below picks it up; without ShareArgs, any ChatBundle already in the
        // intent is used.
        ShareArgs args = (ShareArgs) argsIntent.getSerializableExtra("args");
        shareArgs = args;
        if (args != null) {
            Intent intent = argsIntent;
            ChatBundle b = new ChatBundle();
            b.setUri(args.entry.uri);
            b.setMimeType(args.mimeType);
            b.setName(args.name);
            intent.putExtra("chatBundle", b);
        }

        chatBundle = (ChatBundle) argsIntent.getSerializableExtra("chatBundle");
        linkUri = argsIntent.getParcelableExtra("share_as_link_target_mscloud_uri");
        copyToClipboard = argsIntent.getBooleanExtra("featured_copy_to_clipboard", false);

        // sendIntent is a copy with its component cleared, so queryIntentActivities lists every
        // matching target rather than a single one.
        sendIntent = new Intent(argsIntent);
        sendIntent.setComponent(null);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // picker hints, not passed on to the target apps
        sendIntent.removeExtra("com.fenlerel.android.intent.start_automatically_if_only_one_item_in_the_list");
        sendIntent.removeExtra("com.fenlerel.android.intent.sort_by_name");
        sendIntent.removeExtra("chatBundle");
        sendIntent.removeExtra("args");

        final boolean startAutomatically = argsIntent.getBooleanExtra("com.fenlerel.android.intent.start_automatically_if_only_one_item_in_the_list", false);
        final boolean sortByName = argsIntent.getBooleanExtra("com.fenlerel.android.intent.sort_by_name", true);

        final PackageManager packageManager = getActivity().getPackageManager();

        final List<ResolveInfo> activities = packageManager.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
        final ArrayList<ResolveInfo> finalList = new ArrayList<>();

        // add a placeholder entry for the featured package
        String featuredPackage = argsIntent.getStringExtra("featured_package");
        if (featuredPackage != null) {
            ResolveInfo fakeInfo = new ResolveInfo();
            ActivityInfo fakeActivityInfo = new ActivityInfo();
            fakeActivityInfo.packageName = featuredPackage;
            fakeActivityInfo.name = "";
            fakeInfo.activityInfo = fakeActivityInfo;
            featuredActivityInfo = fakeActivityInfo;
            fakeInfo.nonLocalizedLabel = BaseApplication.get().getResources().getString(argsIntent.getIntExtra("featured_name", 0));
            finalList.add(fakeInfo);
        }
        // Any link target or stream extra means there is something to send, and only then is the
        // target list built.
        final boolean hasStreamExtra =
                argsIntent.getParcelableExtra("share_as_link_target_mscloud_uri") != null
                        || argsIntent.getParcelableExtra(Intent.EXTRA_STREAM) != null
                        || argsIntent.getSerializableExtra(Intent.EXTRA_STREAM) != null;

        final boolean show_picker_explicitly = argsIntent.getBooleanExtra("use_picker_explicitly_extra", false);

        if (hasStreamExtra || show_picker_explicitly) {
            for (ResolveInfo info : activities) {
                final ActivityInfo activityInfo = info.activityInfo;
                String packageName = activityInfo.applicationInfo.packageName;

                // Bluetooth stays only for a single file shared as an attachment. With a link
                // target, certain upload-style packages and this app itself are dropped. Two
                // save-handler activities are dropped for matching packages. Clipboard activities
                // go when the dedicated clipboard row is shown. For example, a folder shared as a
                // link excludes Bluetooth, because both the first term and the package check are
                // false.
                boolean listed = (!shareArgs.isDir && linkUri == null) || !activityInfo.packageName.equals("com.android.bluetooth");
                listed = listed && (linkUri == null ||
                        (!activityInfo.packageName.equals("com.dropbox.android") &&
                                !activityInfo.packageName.equals("com.microsoft.skydrive") &&
                                !(activityInfo.packageName.equals("com.google.android.apps.docs") && activityInfo.name.equals("com.google.android.apps.docs.shareitem.UploadMenuActivity")))) &&
                        !(activityInfo.name.equals("com.fenlerel.files.SaveToDriveHandlerActivity") && IntentFactory.isListedPackage(activityInfo.packageName)) &&
                        // only the first package of the list is checked
                        !(activityInfo.name.equals("com.fenlerel.files.SaveHandlerActivity") && KnownPackages.fileManagerPackages[0].equals(activityInfo.packageName)) &&
                        // don't include ourselves when sharing a link
                        (linkUri == null || !BaseApplication.get().getPackageName().equals(activityInfo.packageName));

                listed = listed && (!copyToClipboard || !activityInfo.name.toLowerCase().contains("clipboard"));

                // Don't include duplicates of the featured package, reuse their activity instead
                if (listed && featuredActivityInfo != null && activityInfo.packageName.equals(featuredActivityInfo.packageName)) {
                    featuredActivityInfo.name = activityInfo.name;
                    listed = false;
                }

                if (listed && !DialogUtils.isPackageAllowed(packageName, -1)) {
                    // filter those packages not allowed
                    listed = false;
                }

                if (listed) {
                    finalList.add(info);
                }
            }

            RecyclerView recyclerView = rootView.findViewById(R.id.items);
            TextView textView = rootView.findViewById(R.id.noApplications);

            if (finalList.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(R.string.noApplications);
                }
            } else if (finalList.size() == 1 && startAutomatically) {
                ComponentName componentName = new ComponentName(
                        finalList.get(0).activityInfo.packageName,
                        finalList.get(0).activityInfo.name
                );
                logShareEvent(componentName);
                ActivityHelper.startFragmentSafe(this, sendIntent.setComponent(componentName));
                finish();
            } else {
                if (sortByName) {
                    Collections.sort(finalList, new ResolveInfoComparator(packageManager));
                }

                ThemeUtils.applyTheme(getActivity());

                final DorbeNixAdapter.ItemClickListener clickListener = new ShareItemListener(this, 5);
                final DorbeNixAdapter adapter = new DorbeNixAdapter(finalList, clickListener);

                recyclerView.setAdapter(adapter);
                Context context = getContext();
                int numOfColumns = 4;
                GridLayoutManager layoutManager = new GridLayoutManager(context, numOfColumns);
                recyclerView.setLayoutManager(layoutManager);
            }
        }

        if (copyToClipboard) {
            View itemClipboard = rootView.findViewById(R.id.copy_to_clipboard);
            itemClipboard.setVisibility(View.VISIBLE);
            itemClipboard.setOnClickListener(new ClickHandler(this, 5));
        }

        // With nothing to send, the user is told, a non-fatal report is sent, and the picker
        // closes.
        if (!hasStreamExtra) {
            ActivityHelper.showToast(-1);
            Debug.reportNonFatal("No stream extra in intent for Send as Attachment");
            finish();
        } else {
            refreshView();
        }

        return rootView;
    }

    /**
     * Clipboard picks also go through proceedWith, so a link share waits for the link and then
     * copies it. With no link text, the sheet just closes.
     */
    public final void shareViaClipboard() {
        if (!waitingForLink) {
            chosenComponent = CLIPBOARD_COMPONENT;
        }

        proceedWith(() -> {
            if (linkText != null) {
                ShareLinkUtils.copyLink(linkText);
            }
            finish();
        }, CLIPBOARD_COMPONENT);
    }

    @Override
    public final void onStop() {
        pendingAction = null;
        super.onStop();
    }

    @Override
    public final int getPendingCount() {
        // The value depends only on whether a link target is set.
        return linkUri == null ? 9001 : 9000;
    }

    public final void finish() {
        finishAction.run();
    }

    @Override
    public final PrivoViaManager getTaskManager() {
        return taskManager;
    }

    @Override
    public final boolean handleBundle(ChatBundle realBundle) {
        // Reports whether the bundle given by the pending-events source has completed.
        return realBundle.isCompleted();
    }

    /**
     * The link is taking long: the sheet shows that it is being made, and picks wait for it.
     */
    public final void onLinkTimeout() {
        if (waitingForLink) {
            loading = true;
            refreshView();
        }
    }

    /**
     * The link line: hidden when no link is shared, else the link, or "creating link" while it is
     * being made.
     */
    public final void updateLinkView() {
        if (linkView == null) {
            return;
        }
        if (linkUri == null || (linkText == null && !waitingForLink)) {
            ViewUtils.hideGone(linkView);
            return;
        }
        if (linkText != null) {
            linkView.setText(linkText);
        } else {
            linkView.setText(R.string.creating_share_link);
        }
        ViewUtils.show2(linkView);
    }

    /**
     * Posted rather than run directly, so updateLinkView runs on the UI thread; rootView must
     * already exist, which means after onCreateView.
     */
    public final void refreshView() {
        rootView.post(this::updateLinkView);
    }
}
