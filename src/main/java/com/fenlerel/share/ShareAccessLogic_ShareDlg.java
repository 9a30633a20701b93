/*
 * Drives the share-access section of the share dialog. It loads the file's current public-sharing
 * level, shows it in a status text with a progress bar, and lets the user switch it through a
 * popup, after a confirmation dialog when the file belongs to another account. State lives in two
 * fields: `baseState` is the settled access level, and `currentState` is non-null while a load or
 * change request is in flight. `updateViews` renders from that pair. Every request goes through
 * `setStateDelayed`, so a pending state stays on screen for at least a second before the result is
 * applied.
 */
package com.fenlerel.share;

import com.fenlerel.android.BaseApplication;
import actions.ConfirmAccessClickListener;
import app.actions.DeferredActionRunnable;
import app.actions.DialogClickListener;
import app.actions.DispatchViewClickListener;
import actions.PendingActionRunnable;
import actions.PopupRowClickListener;
import app.actions.ResolveInfoAdapter;
import actions.ShareAccessClickListener;
import actions.ShareAccessOptionClickListener;
import app.callbacks.ValueAdapter;
import app.connect2.ConfigOverrides;
import app.connect.DispatchRunnable;
import app.filesapi.FilesApi;
import sharedstate.SharedStateCache;
import app.dorbenix.ActionPopupWindow;
import com.fenlerel.android.ui.ViewUtils;

import accountlistener.ApiCallback;
import accountlistener.Marker;

import connect.client.ApiCall;
import connect.client.FileStreams;
import connect.client.FilesRequests;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.beans.ShareAccess;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.exceptions.ExceptionUtils;
import com.fenlerel.office.jalbeVex.MSCloudCommon;
import com.fenlerel.office.util.UiUtils;
import com.fenlerel.util.net.NetworkStatus;

public final class ShareAccessLogic_ShareDlg {
  /**
   * Read and cleared by `loadShareDetails`, so only the first load after construction is flagged
   * as initial.
   */
  @Deprecated
  public boolean initialLoad = true;
  /**
   * Config overrides that simulate failures; each is read once when the class is loaded.
   */
  public static final boolean shareErrorInitial = ConfigOverrides.getBoolean("share-error-initial");
  public static final boolean shareErrorWrite = ConfigOverrides.getBoolean("share-error-write");
  public static final boolean errorNetwork = ConfigOverrides.getBoolean("error-network");
  public static final boolean error404Dir = ConfigOverrides.getBoolean("error-404-dir");
  public static final boolean error404File = ConfigOverrides.getBoolean("error-404-file");
  public final FragmentActivity activity;
  public final Uri fileUri;
  public final FileId fileId;
  public final boolean isFolder;
  public final ViewGroup container;
  public final TextView statusText;
  public final Drawable defaultBackground;
  public final ProgressBar progressBar;
  /**
   * The settled access level; starts as ERROR until the first load succeeds.
   */
  @NonNull
  public LogicState baseState;
  /**
   * Non-null only while a request is pending; while it is set, `updateViews` shows the progress
   * bar instead of the level.
   */
  @Nullable
  public LogicState currentState;
  /**
   * Time the pending state was entered; `setStateDelayed` measures the one-second minimum from it.
   */
  public long lastStateTime;
  public boolean delayScheduled;
  public final MaterialButton actionButton;
  /**
   * Link returned by the last successful access change, or null if none succeeded yet.
   */
  @Nullable
  public String shareLink;
  public final ShareLinkFragment.AccessListener shareLinkHost;

  public ShareAccessLogic_ShareDlg(View view, FragmentActivity activity, Uri uri, boolean isFolder,
      Uri fileUri, ShareLinkFragment.AccessListener shareLinkHost) {
    this.activity = activity;
    this.shareLinkHost = shareLinkHost;
    this.fileUri = fileUri;
    this.fileId = MSCloudCommon.cloudIdFromString(MSCloudCommon.getFileId(uri), BaseApplication.getLoginInstance().getCurrentAccountId());
    this.isFolder = isFolder;
    this.baseState = LogicState.ERROR;
    // All views must be bound before `loadShareDetails` runs, because it calls `updateViews` right
    // away.
    this.container = (ViewGroup) view.findViewById(R.id.access);
    this.statusText = (TextView) view.findViewById(R.id.shared_status_txt);
    this.defaultBackground = ContextCompat.getDrawable(this.statusText.getContext(), R.drawable.docsconv_cards_v05);
    this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar1);
    this.actionButton = (MaterialButton) view.findViewById(R.id.button_share_file);
    this.actionButton.setOnClickListener(new DispatchViewClickListener(this, 0));
    this.container.setOnClickListener(new ShareAccessLogic_ShareDlg_ShareDlgClickListener(this));
    // Starts the first load with no follow-up action; this sets `currentState` to LOADING.
    this.loadShareDetails(null);
  }

  /**
   * Picks the message for a failed request. When online and no network override is active, an
   * entry-not-found code or either 404 override selects a permission message. That message is
   * "cannot read" for a file and "cannot open" for a folder or when the folder override is forced;
   * every other error gets the general message. Offline or with the network override, the
   * activity-level error handler takes over. Nothing is shown once the activity is finishing.
   */
  public static void showError(ShareAccessLogic_ShareDlg dlg, ApiException exception) {
    Activity activity = dlg.activity;
    if (!activity.isFinishing()) {
      if (NetworkStatus.isConnected() && !errorNetwork) {
        String generalMessage = BaseApplication.getStringById(R.string.share_error_general);
        ApiErrorCode errorCode = ApiException.getErrorCode(ExceptionUtils.unwrap(exception));
        ApiErrorCode entryNotFound = ApiErrorCode.faeEntryNotFound;
        boolean forceDirNotFound = error404Dir;
        BaseApplication.showShortToast(errorCode == entryNotFound || forceDirNotFound || error404File
            ? !dlg.isFolder && !forceDirNotFound ? BaseApplication.getStringById(R.string.permission_denied_cannot_read)
                : BaseApplication.getStringById(R.string.permission_denied_cannot_open)
            : generalMessage);
      } else {
        ExceptionUtils.handleError(activity, null);
      }
    }
  }

  /**
   * Posts the transition to `state` plus the optional runnable. It expects a request to be pending
   * and no transition already scheduled; when one is already scheduled, the call does nothing.
   */
  public static void setStateDelayed(ShareAccessLogic_ShareDlg dlg, LogicState state, Runnable runnable) {
    Debug.assrt(dlg.currentState != null && !dlg.delayScheduled);
    if (!dlg.delayScheduled) {
      // Keep the pending state visible for at least one second
      long remaining = dlg.lastStateTime + 1000L - System.currentTimeMillis();
      // Example: a state entered 400 ms ago gives 600 ms of remaining delay; one entered 1500 ms
      // ago gives -500, clamped to 0.
      long delay = remaining < 0L ? 0L : remaining;
      dlg.delayScheduled = true;
      BaseApplication.mainHandler.postDelayed(new ScreenContent(dlg, state, runnable), delay);
    }
  }

  /**
   * Runs `runnable` only once the access level is known and settled. An ERROR level reloads first
   * when `reloadOnError` is true and otherwise drops the action. FAKE_READ_DEFAULT is first turned
   * into real read access. While a request is pending, it only plays an animation on the status
   * text and does not run the action.
   */
  public final void runAfterLoad(@NonNull Runnable runnable, boolean reloadOnError) {
    if (this.activity.isFinishing()) {
      return;
    }
    if (this.currentState == null) {
      // The checks pass only if both `Debug.wtf` calls return false for a settled LOADING or
      // PRIVATE level.
      if (!Debug.wtf(this.baseState == LogicState.LOADING) && !Debug.wtf(this.baseState == LogicState.PRIVATE)) {
        LogicState state = this.baseState;
        if (state == LogicState.ERROR) {
          if (!reloadOnError) {
            return;
          }
          this.loadShareDetails(new DispatchRunnable(2, this, runnable));
          return;
        }
        if (state == LogicState.FAKE_READ_DEFAULT) {
          this.applyAccess(ShareAccess.read, false, new PendingActionRunnable(1, this, runnable));
          return;
        }
        runnable.run();
      }
    } else {
      View text = this.statusText;
      text.startAnimation(AnimationUtils.loadAnimation(text.getContext(), R.anim.expand_item));
    }
  }

  /**
   * Must be called with no request pending. It shows LOADING, then queues a share-details request
   * whose callback receives the initial-load flag and the optional follow-up.
   */
  public final void loadShareDetails(@Nullable DispatchRunnable onLoaded) {
    LogicState state = LogicState.LOADING;
    Debug.assrt(this.currentState == null);
    this.currentState = state;
    this.lastStateTime = System.currentTimeMillis();
    this.updateViews();
    FilesApi api = BaseApplication.getLoginInstance().getApi();
    // The flag is captured before it is cleared, so the callback and the debug override both see
    // whether this is the first load.
    boolean initial = this.initialLoad;
    this.initialLoad = false;
    FileId id;
    // Debug override: request a nonexistent file to force an error
    if (shareErrorInitial && initial) {
      id = new FileId(this.fileId.getAccount(), "bazinga");
    } else {
      id = this.fileId;
    }

    // The details request is issued on the files interface before the pending call is enqueued
    // with the callback.
    FileStreams streams = (FileStreams) api;
    streams.files().getFileShareDetails(id);
    streams.pendingCall().enqueue((ApiCallback) new ShareDetailsCallback(this, initial, onLoaded));
  }

  /**
   * A change on a file owned by another account, to a level different from the current one, needs
   * confirmation. Confirming goes through `ConfirmAccessClickListener`, and cancelling goes to a
   * popup dialog listener. Any other case closes the popup and applies the change at once as
   * user-initiated.
   */
  public final void confirmAccessChange(ActionPopupWindow popup, ShareAccess access) {
    if (!BaseApplication.getLoginInstance().getCurrentAccountId().equals(this.fileId.getAccount()) && this.baseState.access != access) {
      // Choosing read access gets the message variant that mentions email; any other target gets
      // the plain one.
      int message = access == ShareAccess.read ? R.string.change_sharing_mode_to_private_message_with_email : R.string.change_sharing_mode_to_private_message;
      String title = BaseApplication.get().getResources().getStringArray(R.array.required_permission)[1];
      UiUtils.showDialog(new AlertDialog.Builder(this.activity).setTitle(title).setMessage(message)
          .setPositiveButton(R.string.yes, new ConfirmAccessClickListener(this, popup, access))
          .setNegativeButton(android.R.string.cancel, new DialogClickListener(popup, 0)).create());
      return;
    }
    popup.dismiss();
    this.applyAccess(access, true, null);
  }

  /**
   * Renders `currentState` and `baseState` into the progress bar, status text, share button and
   * the owner's actions adapter.
   */
  public final void updateViews() {
    LogicState state = this.currentState;
    ProgressBar progress = this.progressBar;
    TextView text = this.statusText;
    // While a request is pending, it returns here, so button and adapter enablement keep their
    // previous values.
    if (state != null) {
      ViewUtils.setVisible(progress);
      text.setBackground(null);
      text.setText(R.string.loading_password);
      return;
    }
    ViewUtils.setGone(progress);
    CharSequence sequence;
    switch (this.baseState) {
      case LOADING:
        sequence = BaseApplication.getStringById(R.string.loading_password);
        break;
      case ERROR:
        sequence = LogicState.getColoredText(2131953231);
        break;
      case FAKE_READ_DEFAULT:
        sequence = Html.fromHtml(BaseApplication.getStringById(R.string.initial_access_read));
        break;
      case READ:
        sequence = Html.fromHtml(BaseApplication.getStringById(2131952814));
        break;
      case WRITE:
        sequence = Html.fromHtml(BaseApplication.getStringById(2131952815));
        break;
      case PRIVATE:
        sequence = LogicState.getColoredText(this.isFolder ? 2131955254 : 2131955175);
        break;
      default:
        throw new IncompatibleClassChangeError();
    }

    text.setText(sequence);
    MaterialButton button = this.actionButton;
    // On ERROR both the share button and the host's action list are disabled.
    if (this.baseState == LogicState.ERROR) {
      button.setEnabled(false);
      ResolveInfoAdapter adapter = this.shareLinkHost.owner.actionsAdapter;
      adapter.actionsEnabled = false;
      adapter.notifyDataSetChanged();
      return;
    }
    // The button and the action list are enabled for READ, WRITE and the synthetic
    // FAKE_READ_DEFAULT, and disabled for PRIVATE, whose access is none.
    boolean enabled = this.baseState == LogicState.FAKE_READ_DEFAULT || this.baseState.access != ShareAccess.none;
    button.setEnabled(enabled);
    ResolveInfoAdapter adapter = this.shareLinkHost.owner.actionsAdapter;
    adapter.actionsEnabled = enabled;
    adapter.notifyDataSetChanged();
    // For read-only sharing of a file owned by another account, the row stops responding to taps
    // and is greyed out. It keeps the cleared background instead of the card drawable.
    if (!BaseApplication.getLoginInstance().getCurrentAccountId().equals(this.fileId.getAccount()) && this.baseState == LogicState.READ) {
      this.container.setClickable(false);
      text.setTextColor(ContextCompat.getColor(BaseApplication.get(), R.color.colorInactiveControlDisabled));
      return;
    }
    text.setBackground(this.defaultBackground);
  }

  /**
   * Requests a new public access level; it does nothing if `baseState` already has that level.
   * `fromAccess` is called with false, so none maps to PRIVATE. Both outcomes end in
   * `setStateDelayed`: an error moves to ERROR and shows a toast, and success stores the link,
   * updates the shared-state cache and then runs `onApplied` through `DeferredActionRunnable`.
   */
  public final void applyAccess(ShareAccess access, boolean userInitiated, @Nullable Runnable onApplied) {
    if (this.baseState.access == access) {
      return;
    }
    LogicState state = LogicState.fromAccess(access, false);
    Debug.assrt(this.currentState == null);
    this.currentState = state;
    this.lastStateTime = System.currentTimeMillis();
    this.updateViews();
    FileId id;
    // Debug override: request a nonexistent file to force an error
    if (shareErrorWrite && access == ShareAccess.write) {
      id = new FileId(this.fileId.getAccount(), "bazinga");
    } else {
      id = this.fileId;
    }

    Marker<String> call = ((FilesRequests) BaseApplication.getLoginInstance().getApi()).sharePubliclyWithAccess(id, access);
    ApiCallback callback = new ApiCallback() {
      @Override
      public final void onError(@NonNull ApiException exception) {
        LogicState errorState = LogicState.ERROR;
        ShareAccessLogic_ShareDlg dlg = ShareAccessLogic_ShareDlg.this;
        ShareAccessLogic_ShareDlg.setStateDelayed(dlg, errorState, null);
        ShareAccessLogic_ShareDlg.showError(dlg, exception);
      }

      @Override
      public final void onSuccess(Object result) {
        String link = (String) result;
        ShareAccessLogic_ShareDlg dlg = ShareAccessLogic_ShareDlg.this;
        // The cache marks the file as shared for read and write, and as unshared for none.
        SharedStateCache.setShared(dlg.fileUri, access != ShareAccess.none);
        dlg.shareLink = link;
        ShareAccessLogic_ShareDlg.setStateDelayed(dlg, null, new DeferredActionRunnable(onApplied, userInitiated));
      }
    };
    ((ApiCall) (Object) call).enqueue(callback);
  }

  /**
   * Builds the access-choice popup anchored to the access row and as wide as it. It has three rows
   * (shareable, accessible, not shared), and the private row can be hidden. The current level gets
   * its check mark and highlighted label.
   */
  public final void showPopup(boolean hidePrivateOption) {
    LayoutInflater inflater = this.activity.getSystemService(LayoutInflater.class);
    View decorView = this.activity.getWindow().getDecorView();
    View anchor = this.container;
    ActionPopupWindow popup = new ActionPopupWindow(anchor, decorView);
    popup.setWidth(anchor.getWidth());
    // -2 is the wrap-content size, so the height follows the inflated rows.
    popup.setHeight(-2);
    View content = inflater.inflate(R.layout.popup_content_share_dlg, null, false);
    ((TextView) content.findViewById(R.id.label_shareable)).setText(Html.fromHtml(BaseApplication.getStringById(R.string.initial_access_read)));
    ((TextView) content.findViewById(R.id.label_accesible)).setText(Html.fromHtml(BaseApplication.getStringById(R.string.initial_access_write)));
    if (hidePrivateOption) {
      content.findViewById(2131361822).setVisibility(8);
    } else {
      ((TextView) content.findViewById(R.id.label_not_shared)).setText(Html.fromHtml(BaseApplication.getStringById(R.string.initial_access_private)));
    }

    content.findViewById(2131361825).setOnClickListener(new ShareAccessClickListener(0, this, popup));
    content.findViewById(2131361828).setOnClickListener(new ShareAccessOptionClickListener(0, this, popup));
    content.findViewById(2131361822).setOnClickListener(new PopupRowClickListener(1, this, popup));
    int popupCheckRid = this.baseState.popupCheckRid;
    // LOADING, ERROR and PRIVATE carry -1 as their check-mark id, so all check marks are hidden
    // for them.
    if (popupCheckRid == -1) {
      content.findViewById(2131361826).setVisibility(8);
      content.findViewById(2131361829).setVisibility(8);
      content.findViewById(2131361823).setVisibility(8);
    } else {
      ViewUtils.setVisible((ImageView) content.findViewById(popupCheckRid));
      ((TextView) content.findViewById(this.baseState.popupLabelRid)).setTextColor(ContextCompat.getColor(BaseApplication.get(), R.color.colorEnabledActiveControl));
    }

    popup.setContentView(content);
    // The popup gravity depends on whether the status text is laid out left-to-right (direction
    // 0).
    popup.showAt(this.statusText.getLayoutDirection() == 0 ? 8388661 : 8388659, 0, true);
  }

  /**
   * Each value pairs an optional access level with the popup check-mark and label ids used to mark
   * it. READ and FAKE_READ_DEFAULT share the same ids, so both mark the shareable row.
   */
  public static enum LogicState {
    LOADING,
    ERROR,
    FAKE_READ_DEFAULT(ShareAccess.none, 2131361826, R.id.label_shareable),
    READ(ShareAccess.read, 2131361826, R.id.label_shareable),
    WRITE(ShareAccess.write, 2131361829, R.id.label_accesible),
    PRIVATE(ShareAccess.none, -1, R.id.label_not_shared);

    @IdRes
    public final int popupCheckRid;
    @IdRes
    public final int popupLabelRid;
    @Nullable
    public final ShareAccess access;

    /**
     * LOADING and ERROR use this constructor: they have no access level and no popup row.
     */
    private LogicState() {
      this(null, -1, -1);
    }

    private LogicState(@Nullable ShareAccess access, @IdRes int popupCheckRid, @IdRes int popupLabelRid) {
      this.access = access;
      this.popupCheckRid = popupCheckRid;
      this.popupLabelRid = popupLabelRid;
    }

    /**
     * FAKE_READ_DEFAULT is reachable only when `fakeReadDefault` is true; otherwise none means
     * PRIVATE.
     */
    public static LogicState fromAccess(ShareAccess access, boolean fakeReadDefault) {
      switch (access) {
        case none:
          return fakeReadDefault ? FAKE_READ_DEFAULT : PRIVATE;
        case read:
          return READ;
        case write:
          return WRITE;
        default:
          throw new IncompatibleClassChangeError();
      }
    }

    /**
     * Formats the string with a quoted hex color argument, with alpha masked off. For example,
     * 0xFF3366CC becomes "\"#3366cc\"", which the HTML text can use as a color attribute.
     */
    public static Spanned getColoredText(@StringRes int textId) {
      return Html.fromHtml(BaseApplication.getStringWithArgs(textId,
          ValueAdapter.concat3("\"#", Integer.toHexString(ContextCompat.getColor(BaseApplication.get(), R.color.colorEnabledActiveControl) & 0xffffff), "\"")));
    }
  }
}
