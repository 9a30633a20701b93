/*
 * Shows a fullscreen dialog listing the accounts the user has blocked. The constructor binds the
 * views and immediately starts a BlockedUsersLoader on the shared executor. The loader pages
 * through the blocked list off the main thread and refreshes the BlockedUsers cache. When it
 * finishes, the dialog shows either the empty message or the label box and attaches a
 * BlockedUsersAdapter. Dismissing cancels the loader, and both compute and onPostExecute check
 * isCancelled, so a closed dialog's views are left alone and the cache is not updated from a
 * partial list.
 */
package app.chat;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.BlockedProfile;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.office.ui.FullscreenDialog;

import java.util.ArrayList;
import java.util.List;

import app.blocking.BlockedUsers;
import app.cloud.api.CloudCallTask;
import app.concurrent.ResultTask;
import app.cloud.api.GroupsApi;
import app.util2.AppUtils;
import app.connect.ThemeUtils;

public final class BlockListDialog extends FullscreenDialog {

    /**
     * Kept so dismiss can cancel a load still in progress; it is assigned once, in the
     * constructor.
     */
    public BlockedUsersLoader loadTask;

    public RecyclerView blockList;
    public ProgressBar progressBar;
    public View progressLayout;
    public View emptyView;
    public View usersLabelBox;

    public BlockListDialog(Context context) {
        super(context, 0);
        setContentView(R.layout.block_list_layout);
        setTitle(R.string.chat_properties_info_blocked);
        blockList = findViewById(R.id.block_list_recycler);
        progressBar = findViewById(com.facebook.R.id.progress_bar);
        progressLayout = findViewById(R.id.progress_layout);
        emptyView = findViewById(R.id.empty_view);
        usersLabelBox = findViewById(R.id.users_label_box);

        // Tints the progress message with the primary color resolved from the dialog context's
        // theme.
        TextView progressText = findViewById(R.id.progress_text);
        Resources.Theme theme = context.getTheme();
        int primaryColor = ThemeUtils.resolveColor(theme, com.facebook.R.attr.colorPrimary);
        progressText.setTextColor(primaryColor);

        TextView emptyText = emptyView.findViewById(R.id.empty_list_message);
        emptyText.setText(R.string.message_empty_block_list);

        // Loading starts as soon as the dialog is built, so the views it later touches must
        // already be bound above.
        loadTask = new BlockedUsersLoader();
        loadTask.executeOnExecutor(AppUtils.executor, new Void[0]);
    }


    @Override
    public final void dismiss() {
        super.dismiss();
        // Cancelling with interrupt lets compute stop between pages and makes onPostExecute skip
        // its view updates for a dismissed dialog.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Background task that returns every blocked account as a List<AccountProfile>, or null when
     * there is no API service or a request fails.
     */
    public final class BlockedUsersLoader extends ResultTask {

        /**
         * The list could not be loaded: the progress goes away and the error is told.
         */
        public final void onError(ApiException e) {
            ViewUtils.hideGone(progressLayout);
            Toast.makeText(getContext(), ChatManager.getErrorMessage(e), Toast.LENGTH_SHORT).show();
        }

        @Override
        public final Object compute() {
            List<AccountProfile> blockedProfiles = new ArrayList<>();
            GroupsApi apiService = BaseApplication.getLoginInstance().getServiceProvider();
            if (apiService != null) {
                try {
                    String nextCursor = null;
                    // collect all blocked users
                    List<Pair<String, Boolean>> pairs = new ArrayList<>();
                    // Pages are requested 60 at a time; a null cursor asks for the first page and
                    // a null next cursor ends the loop, so 130 blocked users take three calls
                    // returning 60, 60 and 10.
                    do {
                        ListOptions options = new ListOptions(nextCursor, 60);
                        GroupsApi client = apiService;
                        PaginatedResults<BlockedProfile> result = (PaginatedResults<BlockedProfile>)
                                ((CloudCallTask) (Object) client.toTask(client.groupsService().listBlocked(options))).execute();
                        nextCursor = result.getNextCursor();
                        for (BlockedProfile profile : result.getItems()) {
                            AccountProfile accountProfile = profile.getProfile();
                            blockedProfiles.add(accountProfile);
                            // Alongside the profiles kept for display, each id is collected with
                            // the value true for the later BlockedUsers update.
                            pairs.add(new Pair<>(accountProfile.getId(), true));
                        }
                        // Checked after each page so a dismiss stops further requests; the cache
                        // update below is then skipped as well.
                        if (isCancelled())
                            break;
                    } while (nextCursor != null);
                    if (!isCancelled())
                        BlockedUsers.getInstance().update(pairs);
                    return blockedProfiles;
                } catch (ApiException e) {
                    // The error is reported on the main thread because onError hides a view and
                    // shows a toast; compute then returns null, so onPostExecute changes nothing.
                    BaseApplication.mainHandler.post(() -> onError(e));
                }
            }
            return null;
        }


        @Override
        public final void onPostExecute(Object result) {
            // A null result or a cancelled task leaves the views as they are.
            if (result != null && !isCancelled()) {
                List<AccountProfile> profiles = (List<AccountProfile>) result;
                // show the users label box if the list has any element, otherwise the empty message,
                // then hide the progress bar
                if (profiles.isEmpty()) {
                    ViewUtils.show2(emptyView);
                } else {
                    ViewUtils.show2(usersLabelBox);
                }
                // The adapter also receives the progress and empty views along with the list.
                BlockedUsersAdapter adapter = new BlockedUsersAdapter(profiles, blockList, progressLayout, emptyView);
                ViewUtils.hideGone(progressLayout);
                blockList.setLayoutManager(new LinearLayoutManager(getContext()));
                blockList.setAdapter(adapter);
            }
        }

    }


}
