/*
 * Searches groups on the server for the request's search text, after first delivering any cached
 * chats for that text. Found groups become chat entries. File events in the results are attached
 * as messages to their group's entry. The search bar shows while the task runs with non-empty text
 * and is hidden when it finishes.
 */
package app.chat.groups;

import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.Nullable;

import app.cloud.api.CloudCallTask;
import app.cloud.api.GroupsApi;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.beans.GroupFileOrMember;
import com.fenlerel.connect.common.beans.GroupSearchResult;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.libfilemng.fragment.chats.ChatsEntry;
import com.fenlerel.office.chat.MessageItem;

import java.util.ArrayList;

public final class GroupSearchLoader extends FolderLoadTask {
    @Override
    public void onPreExecute() {
        owner.setSearchBarVisible(!TextUtils.isEmpty(this.request.searchText2));
    }

    @Override
    public void onPostExecute() {
        super.onPostExecute();
        this.owner.setSearchBarVisible(false);
    }

    @Override
    @Nullable
    public ChatsLoadResult fetchResults() {
        GroupsApi c = BaseApplication.getLoginInstance().getServiceProvider();
        if (c == null) {
            return null;
        }
        ChatsLoader owner = this.owner;
        // The cached list is delivered before the network call, so earlier matches stay on screen
        // while the search runs.
        ChatsLoadResult cachedResult = owner.loadChats(this.request);
        if (cachedResult.sortedEntries != null) {
            owner.deliverSorted(cachedResult, true);
        }

        // Only the first page of up to 30 results is read.
        ListOptions options = new ListOptions(null, 30);
        ArrayList netEntries = new ArrayList<>();
        GroupsApi service = c;
        PaginatedResults<GroupSearchResult> results = (PaginatedResults<GroupSearchResult>)
                ((CloudCallTask) (Object) service.toTask(service.groupsService().searchGroups(this.request.searchText2, options))).execute();
        // found groups by id, so that file events can be attached to their group
        LongSparseArray<ChatsEntry> entriesById = new LongSparseArray<>();
        long eventId = 0;
        for (GroupSearchResult searchResult : results.getItems()) {
            if (searchResult.getGroup() != null) {
                ChatsEntry entry = new ChatsEntry(searchResult.getGroup());
                entriesById.put(searchResult.getGroup().getId(), entry);
                netEntries.add(entry);
                continue;
            }
            GroupFileOrMember file = searchResult.getEvent();
            if (file != null) {
                // An event attaches only to a group listed earlier in the same page; events whose
                // group comes later or not at all are dropped.
                ChatsEntry entry = entriesById.get(searchResult.getGroupId());
                if (entry != null) {
                    FileInfo fileInfo = file.getFile();
                    if (fileInfo != null) {
                        MessageItem item = new MessageItem(fileInfo.getName(), file.getDate().getTime(), file.getAddedBy(), eventId, fileInfo, GroupEventType.filesAdded);
                        entry.addMessage(item);
                        // eventId numbers only attached events, counting from 0 across all groups:
                        // the first attached event gets 0, the next 1.
                        eventId++;
                    }
                }
            }
        }
        options.setCursor(results.getNextCursor());

        return new ChatsLoadResult(netEntries);
    }

    public GroupSearchLoader(SearchState request, ChatsLoader owner) {
        super(request, owner);
    }
}
