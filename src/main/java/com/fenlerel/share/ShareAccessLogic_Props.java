/*
 * Drives a panel that shows and changes the public share access of one file or folder. `state`
 * holds the last applied access state and `pendingState` is non-null while a request is in flight,
 * and `updateStatus` renders whichever applies. `loadDetails` and `setAccess` each stamp
 * `lastRequestTime`, set `pendingState` and enqueue a server call. Their results go through
 * `runAfterMinDelay`, which posts a `PropsStateUpdate` on the main handler no sooner than one
 * second after the request began. `whenReady` then runs a link task directly, after granting read
 * access, or after reloading, depending on the state.
 */
package com.fenlerel.share;

import com.fenlerel.android.BaseApplication;
import app.actions.ActionClickListener;
import app.actions.DeferredActionRunnable;
import app.actions.DispatchClickListener;
import app.actions.DispatchDialogClickListener;
import app.actions.MixedClickListener;
import app.actions.MultiActionClickListener;
import app.actions.ShareAccessClickListener;
import app.actions.ToolbarPopupRunnable;
import backup.BackupObserver;
import app.di.factory.CallbackAdapter;
import config.ConfigDefaults;
import app.connect2.ConfigOverrides;
import connect.ApiClient;
import connect.ApiRequest;
import connect.client.FilesRequests;
import app.connect.DispatchRunnable;
import app.dorbenix.ActionPopupWindow;
import connect.client.ApiCall;
import accountlistener.ApiCallback;
import strings.StringsUtil;
import com.fenlerel.android.ui.ViewUtils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.beans.ShareAccess;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.exceptions.ExceptionUtils;
import com.fenlerel.office.jalbeVex.MSCloudCommon;
import com.fenlerel.office.util.UiUtils;
import com.fenlerel.util.net.NetworkStatus;

public final class ShareAccessLogic_Props {

  public final FragmentActivity activity;
  public final Uri fileUri;
  public final FileId fileId;
  public final CallbackAdapter listener;
  public final boolean isFolder;

  public final ViewGroup container;
  public final TextView statusText;
  public final Drawable statusBackground;

  public final ProgressBar progressBar;
  public final TextView linkText;

  /**
   * Set when each request starts, and `runAfterMinDelay` measures its one-second minimum from this
   * value.
   */
  public long lastRequestTime;
  /**
   * Only read together with `debugFailLoad`, and cleared when the invalid id is substituted, so
   * only the first load is affected.
   */
  public boolean firstLoad = true;
  /**
   * Set when a state update is posted, and `runAfterMinDelay` posts nothing while it is true.
   */
  public boolean delayScheduled;

  /**
   * Starts as ERROR, so until a load result is applied the panel reads as failed rather than as
   * any access level.
   */
  public @NonNull LogicState state = LogicState.ERROR;
  /**
   * `loadDetails` and `setAccess` both assert this is null before setting it, so only one request
   * is expected at a time.
   */
  public @Nullable LogicState pendingState;
  /**
   * Filled from the string returned by a successful `setAccess` call.
   */
  public @Nullable String shareLink;

  public ShareAccessLogic_Props(View view, FragmentActivity activity, Uri fileUri, boolean isFolder, CallbackAdapter listener) {
    this.activity = activity;
    // The account part comes from the current login, not from the URI.
    this.fileId = MSCloudCommon.cloudIdFromString(MSCloudCommon.getFileId(fileUri), BaseApplication.getLoginInstance().getAccountId());
    this.isFolder = isFolder;
    this.fileUri = fileUri;
    this.listener = listener;

    container = view.findViewById(2131363385);
    statusText = view.findViewById(2131363387);
    statusBackground = ContextCompat.getDrawable(statusText.getContext(), 2131232091);
    progressBar = view.findViewById(2131363389);
    linkText = view.findViewById(2131363033);

    // value unused; kept for the static read
    int configValue = ConfigDefaults.value;
    // The "webdrive" override is used when present, otherwise the default address, and the link
    // text shows it followed by "/sharelink/" and an ellipsis.
    String baseUrl = ConfigOverrides.getOverride("webdrive", "https://files.example");
    linkText.setText(baseUrl + "/sharelink/" + "...");

    view.findViewById(2131362707).setOnClickListener(new DispatchClickListener(this, 0));
    container.setOnClickListener(new PropsClickListener(this));
    // Loading starts at construction with no follow-up, so `pendingState` is already LOADING when
    // the view first appears.
    loadDetails(null);
  }

  // START Click callbacks

  public final void changeAccess(ActionPopupWindow popup, ShareAccess newAccess) {
    // Applies directly when the logged-in account owns the file, or when the choice equals the
    // current access (`setAccess` then returns at once). Otherwise the change needs confirmation.
    if (BaseApplication.getLoginInstance().getAccountId().equals(fileId.getAccount()) || state.access == newAccess) {
      popup.dismiss();
      setAccess(newAccess, true, null);
    } else {
      // Read access and the other levels get different confirmation messages.
      int messageRes = newAccess == ShareAccess.read ? 2131959266 : 2131959265;
      String shareWith = BaseApplication.get().getResources().getStringArray(2130903076)[1];
      // The positive button hands the popup and the chosen access to `ShareAccessClickListener`,
      // and cancel passes the popup to `DispatchDialogClickListener`.
      UiUtils.showDialog(new AlertDialog.Builder(activity)
          .setTitle(shareWith)
          .setMessage(messageRes)
          .setPositiveButton(2131952746,
              new ShareAccessClickListener(this, popup, newAccess))
          .setNegativeButton(android.R.string.cancel,
              new DispatchDialogClickListener(popup, 0))
          .create());
    }
  }

  // END Click callbacks

  public final void whenReady(@NonNull ShareLinkCopyTask link, boolean authIfError) {
    if (activity.isFinishing()) {
      return;
    }

    // While a request is in flight the link task is not run, and the link and status texts are
    // animated instead.
    if (pendingState != null) {
      Animation animation = AnimationUtils.loadAnimation(statusText.getContext(), 2130771983);
      linkText.startAnimation(animation);
      statusText.startAnimation(animation);
    } else if (!Debug.wtf(state == LogicState.LOADING)) {
      if (state == LogicState.ERROR) {
        // Without `authIfError` an ERROR state does nothing, otherwise details are reloaded with
        // the link task wrapped as the follow-up.
        if (authIfError) {
          loadDetails(new DispatchRunnable(1, this, link));
        }
      } else if (state == LogicState.PRIVATE) {
        // A private item is first made readable without a refresh, and the link task runs after
        // that through the deferred runnable.
        setAccess(ShareAccess.read, false, new DeferredActionRunnable(0, this, link));
      } else {
        // READ or WRITE already allows the link, so it runs immediately.
        link.run();
      }

    }
  }

  public final void loadDetails(@Nullable DispatchRunnable listener) {
    LogicState pendingState = LogicState.LOADING;
    Debug.assrt(this.pendingState == null);
    this.pendingState = pendingState;
    // The timestamp is taken before `updateStatus` shows progress, so the one-second minimum
    // covers the whole visible loading time.
    lastRequestTime = System.currentTimeMillis();
    updateStatus();

    // substitute an invalid id on the first load when the debug flag is set
    FileId shareId = this.fileId;
    if (ShareAccessLogic_ShareDlg.debugFailLoad && firstLoad) {
      firstLoad = false;
      shareId = new FileId(shareId.getAccount(), "bazinga");
    }

    ApiClient client = (ApiClient) BaseApplication.getLoginInstance().getConnectApi();
    client.files().getFileShareDetails(shareId);
    // `PropsShareCallback` receives the caller's follow-up runnable along with this object.
    client.request().enqueue(new PropsShareCallback(this, listener));
  }

  public final void setAccess(ShareAccess shareAccess, boolean refresh, @Nullable Runnable onDone) {
    // Returns without running `onDone`. `state.access` is null for LOADING and ERROR, so those
    // states never match.
    if (state.access == shareAccess) {
      return;
    }

    LogicState pendingState = LogicState.fromAccess(shareAccess);
    Debug.assrt(this.pendingState == null);
    this.pendingState = pendingState;
    lastRequestTime = System.currentTimeMillis();
    updateStatus();

    // substitute an invalid id for write access when the debug flag is set
    FileId shareId = fileId;
    if (ShareAccessLogic_ShareDlg.debugFailWriteShare && shareAccess == ShareAccess.write) {
      shareId = new FileId(shareId.getAccount(), "bazinga");
    }

    ApiCall<String> apiCall = ((FilesRequests) BaseApplication.getLoginInstance().getConnectApi())
        .sharePubliclyWithAccess(shareId, shareAccess);
    ((ApiRequest) (Object) apiCall).enqueue(new ApiCallback() {
      @Override
      public final void onError(@NonNull ApiException error) {
        // Failure posts ERROR with no follow-up, then reports the error.
        runAfterMinDelay(ShareAccessLogic_Props.this, LogicState.ERROR, null);
        showError(ShareAccessLogic_Props.this, error);
      }

      @Override
      public final void onSuccess(Object result) {
        String content = (String) result;
        // Marked shared for any access other than none.
        BackupObserver.setShared(ShareAccessLogic_Props.this.fileUri,
            shareAccess != ShareAccess.none);
        shareLink = content;
        // Success posts a null new state, and the follow-up carries `onDone` and the refresh flag.
        runAfterMinDelay(ShareAccessLogic_Props.this, null,
            new ToolbarPopupRunnable(onDone, refresh));
      }
    });
  }

  // keeps the loading state visible for at least one second
  public static void runAfterMinDelay(ShareAccessLogic_Props props, LogicState newState,
                               @Nullable Runnable onEnd) {
    Debug.assrt(props.pendingState != null && !props.delayScheduled);

    if (!props.delayScheduled) {
      // With a request at 10000 ms and now at 10300 ms the delay is 700 ms. At 11500 ms it would
      // be -500, which is clamped to zero.
      long delay = props.lastRequestTime + 1000L - System.currentTimeMillis();
      if (delay < 0L) {
        delay = 0L;
      }

      // The flag is set before posting, so a second call before the update runs cannot schedule
      // another.
      props.delayScheduled = true;
      BaseApplication.mainHandler.postDelayed(new PropsStateUpdate(props, newState, onEnd), delay);
    }
  }

  public final void updateStatus() {
    // a request is in progress
    if (pendingState != null) {
      // The background is removed here, and for non-ERROR states it is restored further down.
      ViewUtils.setVisible(progressBar);
      statusText.setBackground(null);
      statusText.setText(2131959132);
      return;
    }

    ViewUtils.setGone(progressBar);

    CharSequence text;
    switch (state) {
      case LOADING:
        text = BaseApplication.getStringById(2131959132);
        break;
      case ERROR:
        text = LogicState.getColoredText(2131953231);
        break;
      case PRIVATE:
        // Folders and files get different private-state messages.
        text = LogicState.getColoredText(isFolder ? 2131955254 : 2131955175);
        break;
      case READ:
        text = Html.fromHtml(BaseApplication.getStringById(2131958195));
        break;
      case WRITE:
        text = Html.fromHtml(BaseApplication.getStringById(2131959453));
        break;
      default:
        // Unreachable for the five current enum constants.
        throw new IncompatibleClassChangeError();
    }

    statusText.setText(text);

    // ERROR keeps the cleared background and leaves the container's clickability unchanged.
    if (state == LogicState.ERROR) {
      return;
    }

    // A non-owner viewing READ access cannot open the popup, so the container is made unclickable
    // and the text recolored instead of given the background.
    if (!BaseApplication.getLoginInstance().getAccountId().equals(fileId.getAccount())
        && state == LogicState.READ) {
      container.setClickable(false);
      statusText.setTextColor(ContextCompat.getColor(BaseApplication.get(), 2131100797));
    } else {
      statusText.setBackground(statusBackground);
    }
  }

  public static void showError(ShareAccessLogic_Props props, ApiException error) {
    Activity activity = props.activity;
    if (activity.isFinishing()) {
      return;
    }

    // Offline, or when a generic error is forced, handling goes to `ExceptionUtils.handleError`.
    if (NetworkStatus.isConnected() && !ShareAccessLogic_ShareDlg.debugForceGenericError) {
      String text;
      // The error code is read from the unwrapped exception, and either debug flag forces the
      // not-found branch.
      if (ApiException.getErrorCode(ExceptionUtils.unwrap(error)) == ApiErrorCode.faeEntryNotFound
          || ShareAccessLogic_ShareDlg.debugFolderNotFound || ShareAccessLogic_ShareDlg.debugEntryNotFound) {
        // `debugFolderNotFound` forces the folder wording even for a file.
        if (props.isFolder || ShareAccessLogic_ShareDlg.debugFolderNotFound) {
          text = BaseApplication.getStringById(2131953233);
        } else {
          text = BaseApplication.getStringById(2131951943);
        }
      } else {
        text = BaseApplication.getStringById(2131953015);
      }

      BaseApplication.showShortToast(text);
    } else {
      ExceptionUtils.handleError(activity, null);
    }
  }

  public final void showPopup(boolean isCopy) {
    final LayoutInflater layoutInflater = activity.getSystemService(LayoutInflater.class);
    final View anchorView = activity.getWindow().getDecorView();
    final ActionPopupWindow popup = new ActionPopupWindow(container, anchorView);
    popup.setWidth(container.getWidth());
    // -2 is WRAP_CONTENT, so the height follows the inflated content while the width matches the
    // container.
    popup.setHeight(-2);

    final View contentView = layoutInflater.inflate(2131558429, null, false);

    TextView label = contentView.findViewById(2131361827);
    label.setText(Html.fromHtml(BaseApplication.getStringById(2131958195)));

    label = contentView.findViewById(2131361830);
    label.setText(Html.fromHtml(BaseApplication.getStringById(2131959453)));

    // In copy mode the row bound to `MixedClickListener` is hidden, leaving two choices. Otherwise
    // its label, the PRIVATE label id, is filled.
    if (isCopy) {
      contentView.findViewById(2131361822).setVisibility(View.GONE);
    } else {
      label = contentView.findViewById(2131361824);
      label.setText(Html.fromHtml(BaseApplication.getStringById(2131955428)));
    }

    contentView.findViewById(2131361825)
        .setOnClickListener(new ActionClickListener(0, this, popup));
    contentView.findViewById(2131361828)
        .setOnClickListener(new MultiActionClickListener(0, this, popup));
    contentView.findViewById(2131361822)
        .setOnClickListener(new MixedClickListener(0, this, popup));

    // The check mark and the label highlight come from the current state's popup ids.
    ImageView check = contentView.findViewById(state.popupCheckRid);
    ViewUtils.setVisible(check);

    TextView checked = contentView.findViewById(state.popupLabelRid);
    checked.setTextColor(ContextCompat.getColor(BaseApplication.get(), 2131100818));

    popup.setContentView(contentView);

    // The popup sits at the end edge in left-to-right layouts and at the start edge otherwise.
    int gravity = statusText.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR
        ? Gravity.END : Gravity.START;
    popup.showAt(Gravity.TOP | gravity, 0, true);
  }

  /**
   * Each access state carries its `ShareAccess` and the popup check and label view ids. LOADING
   * and ERROR have no access and -1 ids.
   */
  public enum LogicState {
    LOADING(null, -1, -1),
    ERROR(null, -1, -1),
    PRIVATE(ShareAccess.none, 2131361823, 2131361824),
    READ(ShareAccess.read, 2131361826, 2131361827),
    WRITE(ShareAccess.write, 2131361829, 2131361830);

    public final @Nullable ShareAccess access;
    @IdRes public final int popupCheckRid;
    public final int popupLabelRid;

    LogicState(@Nullable ShareAccess access, @IdRes int popupCheckRid, @IdRes int popupLabelRid) {
      this.access = access;
      this.popupCheckRid = popupCheckRid;
      this.popupLabelRid = popupLabelRid;
    }

    /**
     * Inverse of the `access` field for the three access-bearing states.
     */
    public static LogicState fromAccess(ShareAccess access) {
      switch (access) {
        case none:
          return PRIVATE;
        case read:
          return READ;
        case write:
          return WRITE;
        default:
          throw new IncompatibleClassChangeError();
      }
    }

    public static Spanned getColoredText(@StringRes int key) {
      int color = ContextCompat.getColor(BaseApplication.get(), 2131100818);
      // Masking drops the alpha byte, so 0xFF336699 becomes "336699" and the argument becomes the
      // quoted "#336699" for the string's HTML.
      String hexColor = StringsUtil.concat3("\"#", Integer.toHexString(color & 0xFFFFFF), "\"");
      return Html.fromHtml(BaseApplication.getStringWithArgs(key, hexColor));
    }
  }
}
