/*
 * Runs the one job its taskId selects on the payload it was built with. The jobs are a string
 * toast, opening a ConditionVariable, resuming a Google sign-in from saved tokens, clicking a
 * button, switching a vault login dialog to its creation animation, registering a file for offline
 * access, and clearing a chat group's unseen count. The jobs share nothing but the application
 * context and the stores they call.
 */
package com.fenlerel.android;

import android.content.Context;
import android.os.ConditionVariable;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import app.chat.groups.ChatCache;
import app.connect.ConnectLog;
import app.connect.login.SignInProvider;
import app.remote.ApiResult;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.chats.ChatItem;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.MessagesListFragment;
import com.fenlerel.office.ui.FullscreenDialog;
import filesource.FileEntry;

import java.util.ArrayList;

/**
 * One runnable for several unrelated jobs. taskId picks the job, and payload must be the type that
 * case casts to, or run throws ClassCastException. Any other id falls to the chat unseen-count
 * job. (Other versions' jobs that nothing in this build posts - the browser's account-data
 * refresh, the image cropper's callbacks, the file saver's finish - are not here.)
 */
public final class TaskRunnable implements Runnable {
    /**
     * Ids 4 and 6 have no case of their own and reach the chat unseen-count job.
     */
    public final int taskId;
    public final Object payload;
    @Override
    public final void run() {
        switch (taskId) {
            case 0 -> {
                // The long toast uses the application context, so no activity is needed.
                Toast.makeText(BaseApplication.get(), (String) payload, Toast.LENGTH_LONG).show();
                return;
            }
            case 1 -> {
                ConditionVariable cv = (ConditionVariable) payload;
                // Releases any thread waiting in block() on this ConditionVariable; later block()
                // calls return at once until it is closed.
                cv.open();
                return;
            }
            case 2 -> {
                SignInProvider.GoogleSignIn2.AuthRequest request = (SignInProvider.GoogleSignIn2.AuthRequest) payload;
                // is_web false means the saved id token is tried first; true goes straight to the
                // auth-code exchange.
                boolean isWeb = SignInProvider.GoogleSignIn2.getPrefs(request.owner).getBoolean("is_web", false);
                if (!isWeb) {
                    request.owner.showProgress();
                    String idToken = SignInProvider.GoogleSignIn2.getPrefs(request.owner).getString("id_token", null);
                    ConnectLog.log("saved id token: ", idToken);
                    ConnectLog.log("will try to connect by id token");
                    // A null saved token is passed on unchanged; progress is hidden whether or not
                    // the connection succeeded.
                    boolean connected = request.owner.connectClient.connectById(3L, idToken, request.userId);
                    ConnectLog.log("connectById:", connected);
                    request.owner.hideProgress(request.owner.getActivity());
                    if (connected) {
                        // The success callback is posted with runOnUiThread, so it reaches the UI
                        // thread whichever thread runs this job.
                        request.owner.getActivity().runOnUiThread(() -> request.callback.onResult(new ApiResult<>(Boolean.TRUE)));
                        return;
                    }
                }
                // Reached when is_web is true or connectById returned false; the saved server auth
                // code, possibly null, is exchanged instead.
                String authCode = SignInProvider.GoogleSignIn2.getPrefs(request.owner).getString("server_auth_code", null);
                ConnectLog.log("saved server auth token: ", authCode);
                request.exchangeAuthCode(authCode, isWeb);
                return;
            }
            case 3 -> {
                ((MaterialButton) payload).performClick();
                return;
            }
            case 5 -> {
                VaultLoginFullScreenDialog fragment = (VaultLoginFullScreenDialog) payload;
                if (fragment.getDialog() != null) {
                    // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
                    InputMethodManager imm = (InputMethodManager) BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(fragment.getDialog().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                LottieAnimationView creationLottieView = fragment.getDialog().
                        findViewById(R.id.fc_vault_creation_animation);
                fragment.getDialog().
                        findViewById(R.id.vault_keyboard_layout).
                        setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the password area's space, while the keyboard
                // and continue layouts collapse.
                fragment.getDialog().
                        findViewById(R.id.vault_password_layout).
                        setVisibility(View.INVISIBLE);
                fragment.getDialog().
                        findViewById(R.id.vault_continue_button_layout).
                        setVisibility(View.GONE);
                fragment.getDialog().
                        findViewById(R.id.vault_creation_animation_text).
                        setVisibility(View.VISIBLE);
                creationLottieView.setVisibility(View.VISIBLE);
                creationLottieView.playAnimation();

                fragment.getDialog().setTitle(BaseApplication.get().getResources().getString(R.string.vault_creation_dialog_title));

                // Requires the dialog to be a FullscreenDialog; the info and keyboard-pin items
                // are hidden while the animation shows.
                Menu menu = ((FullscreenDialog) fragment.getDialog()).getToolbarMenu();
                BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_info, false);
                BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_keyboard_pin, false);
                return;
            }
            case 7 -> {
                FileEntry fe = (FileEntry) payload;
                // Registers the file for offline access and keeps the returned download task id on
                // the entry.
                fe.setDownloadingTaskId(UriOps.accountApi.addFileAvailableOffline(fe.getUri(), fe.getName(), fe.getMimeType(), fe.getRevision()));
                return;
            }
            default -> {
                MessagesListFragment fragment = (MessagesListFragment) payload;
                ChatCache chatCache = ChatCache.getInstance();
                // Items come from the cache under the null key and are written back under the same
                // key.
                final ArrayList<ChatItem> chatItems = chatCache.getItems(null);
                if (chatItems == null)
                    return;

                // only the first item of this fragment's group is looked at
                boolean shouldUpdate = false;
                for (ChatItem groupItem : chatItems) {
                    if (groupItem.getGroupId() == fragment.chatId) {
                        if (groupItem.getUnseenMsgNum() > 0) {
                            groupItem.resetUnseenMsgNum();
                            shouldUpdate = true;
                        }
                        break;
                    }
                }
                // Example: items with group ids 5, 9, 9 and chatId 9, where the first 9 has 3
                // unseen. It is reset, the list is stored and the chat list refreshed. Had it 0
                // unseen, the second 9 would not be checked and nothing would be written.
                if (shouldUpdate) {
                    chatCache.putItems(null, chatItems);
                    MessagesListFragment.refreshChatList();
                }
                return;
            }
        }
    }

    /**
     * Arguments come in payload, taskId order, the reverse of the field order.
     */
    public TaskRunnable(Object payload, int taskId) {
        this.taskId = taskId;
        this.payload = payload;
    }
}
