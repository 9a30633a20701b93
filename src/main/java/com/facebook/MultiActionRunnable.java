/*
 * Runs one of several unrelated deferred actions on two captured objects, chosen by an integer
 * kind fixed at construction. run casts first and second to whatever its case expects, so each
 * creator must pair a kind with matching objects or the cast throws ClassCastException. The cases
 * refresh an access token, hand a counter and callback to QualaBexView, apply a connect dialog
 * layout, show converter formats or an empty state, remove a premium popup's loading view, start
 * file enumeration before releasing a ConditionVariable, and cache chat items with their block
 * state.
 */
package com.facebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.ConditionVariable;
import android.view.View;
import android.view.ViewGroup;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.groups.ChatCache;
import app.chat.groups.FolderLoadTask;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.HideOnAnimationEnd;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.android.ui.qualabex.QualaBexView;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterService;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.fragment.chats.ChatItem;
import com.fenlerel.libfilemng.fragment.chats.ChatsEntry;
import com.fenlerel.libfilemng.search.EnumerateFilesService;
import com.fenlerel.registration2.LicenseManager;

import app.util2.DialogUtils;

import account.ui.BaseConnectDialog;
import account.ui.DialogLayoutRunnable;

import app.convert.FormatAdapter;

import filesource.FileEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import app.premium.GoPremiumPopup;

import app.blocking.BlockedUsers;

import kotlin.jvm.internal.Intrinsics;


/**
 * Runnable that performs one of several unrelated actions, selected by {@code kind},
 * on the two captured objects.
 */
public final class MultiActionRunnable implements Runnable {
    /**
     * Untyped: each case gives first and second their meaning, so the same fields hold a token
     * manager, a counter, an activity, an intent or a chat key depending on kind.
     */
    public final Object first;
    public final Object second;
    public final int kind;

    public MultiActionRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Kinds 0 and 3 to 7 have their own case. Any other value runs the default branch, which
        // expects a String key and a List of entries.
        switch (this.kind) {
            case 0:
                ((AccessTokenManager) this.first).refreshCurrentAccessToken((AccessToken.AccessTokenRefreshCallback) this.second);
                return;
            case 3:
                // Kind 3 only forwards the shared AtomicInteger and the Runnable to
                // QualaBexView.runWhenAllDone.
                QualaBexView.runWhenAllDone((AtomicInteger) this.first, (Runnable) this.second);
                return;
            case 4:
                DialogLayoutRunnable dialogLayoutRunnable = (DialogLayoutRunnable) this.first;
                ViewGroup viewGroup = (ViewGroup) this.second;
                BaseConnectDialog connectDialog2 = dialogLayoutRunnable.dialog;
                Objects.requireNonNull(connectDialog2);
                // Any Throwable from applyLayout is caught and dropped, so run returns normally; a
                // null dialog is not covered, since requireNonNull throws before the try.
                try {
                    connectDialog2.applyLayout(viewGroup);
                    return;
                } catch (Throwable unused) {
                    return;
                }
            case 5:
                ConverterActivity converterActivity = (ConverterActivity) this.first;
                List list = (List) this.second;
                // true ^ isEmpty() is the negation of isEmpty(), so emptyState becomes true when
                // formats arrived and false when the list is empty.
                converterActivity.emptyState = true ^ list.isEmpty();
                if (!list.isEmpty()) {
                    FormatAdapter formatAdapter = converterActivity.formatAdapter;
                    Objects.requireNonNull(formatAdapter);
                    // `extraItems` keeps the full list that the format search filters from.
                    formatAdapter.extraItems = new ArrayList(list);
                    formatAdapter.formats = list;
                    ((RecyclerView) formatAdapter.activity.findViewById(com.fenlerel.soldatra.R.id.format_chooser)).setVisibility(View.VISIBLE);
                    formatAdapter.notifyDataSetChanged();
                    // The chooser fades in only when the launching intent has no
                    // converted_file_target extra.
                    if (converterActivity.getIntent().getStringExtra("converted_file_target") == null) {
                        ViewUtils.fadeIn(converterActivity.chooserContainer);
                    }
                } else {
                    ViewUtils.fadeIn(converterActivity.emptyStateContainer);
                    int orientation = converterActivity.getResources().getConfiguration().orientation;
                    // In landscape on smaller screens the empty state image is hidden
                    if (!DialogUtils.isLargeScreen(converterActivity, false) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        converterActivity.emptyStateContainer.findViewById(com.fenlerel.soldatra.R.id.convert_empty_state_image).setVisibility(View.GONE);
                    }
                }
                View view = converterActivity.formatsProgressContainer;
                FastOutSlowInInterpolator fastOutSlowInInterpolator = ViewUtils.interpolator;
                // The progress container fades out only if still visible, over the platform short
                // animation time, with HideOnAnimationEnd attached as the end listener.
                if (view.getVisibility() == View.VISIBLE) {
                    view.animate().alpha(0.0f).setDuration(view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime)).setInterpolator(ViewUtils.interpolator).setListener(new HideOnAnimationEnd(view));
                }
                // Runs after either branch, passing a fresh ConverterService.snapshotState() to
                // applyPhase.
                converterActivity.applyPhase(ConverterService.snapshotState());
                return;
            case 6:
                GoPremiumPopup goPremiumPopup = (GoPremiumPopup) this.first;
                ViewGroup rootView = (ViewGroup) this.second;
                Intrinsics.checkNotNullParameter(goPremiumPopup, "this$0");
                Intrinsics.checkNotNullParameter(rootView, "$rootView");
                View loadingView = goPremiumPopup.loadingView;
                // Removing the view and clearing the field makes a second run a no-op, since
                // loadingView is then null.
                if (loadingView != null) {
                    rootView.removeView(loadingView);
                    goPremiumPopup.loadingView = null;
                    return;
                }
                return;
            case 7:
                Intent intent = (Intent) this.first;
                ConditionVariable conditionVariable = (ConditionVariable) this.second;
                // File enumeration is queued only when the intent carries no data URI; the service
                // intent is built on the context from BaseApplication.get().
                if (intent.getData() == null) {
                    EnumerateFilesService.enqueueWork(new Intent(BaseApplication.get(), EnumerateFilesService.class));
                }
                // LicenseManager.getInstance() is called before open(), so it has run by the time
                // threads blocked on the condition continue.
                LicenseManager.getInstance();
                conditionVariable.open();
                return;
            default:
                String chatKey = (String) this.first;
                List entries = (List) this.second;
                int defaultFlags = FolderLoadTask.defaultFlags;
                ChatCache chatCache = ChatCache.getInstance();
                Objects.requireNonNull(chatCache);
                // A null entries list leaves the cache untouched; an empty list still stores an
                // empty list under chatKey.
                if (entries != null) {
                    ArrayList arrayList = new ArrayList(entries.size());
                    Iterator it = entries.iterator();
                    while (it.hasNext()) {
                        // Every entry must be a ChatsEntry, or the cast throws and nothing reaches
                        // the cache, because putItems runs only after the loop.
                        ChatItem chatItem = ((ChatsEntry) ((FileEntry) it.next())).getChatItem();
                        arrayList.add(chatItem);
                        // Block state goes to BlockedUsers per chat id as each item is read,
                        // before the cache is updated.
                        BlockedUsers.getInstance().setBlocked(chatItem.getChatId(), chatItem.isBlocked());
                    }
                    chatCache.putItems(chatKey, arrayList);
                    return;
                }
                return;
        }
    }
}
