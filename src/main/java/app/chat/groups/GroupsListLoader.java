/*
 * Fetches every group of the logged-in account page by page, turns each profile into a chat entry,
 * and counts groups with new events.
 */
package app.chat.groups;

import androidx.annotation.Nullable;

import app.cloud.api.CloudCallTask;
import app.cloud.api.GroupsApi;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.libfilemng.fragment.chats.ChatsEntry;

import java.util.ArrayList;
import java.util.List;

public final class GroupsListLoader extends FolderLoadTask {
    @Override
    @Nullable
    public ChatsLoadResult fetchResults() {
        GroupsApi c = BaseApplication.getLoginInstance().getServiceProvider();
        if (c == null) {
            return null;
        }
        ArrayList chats1 = new ArrayList<>();
        int newEvents = 0;

        GroupsApi service = c;
        // Pages of up to 100 are requested until the server returns no next cursor.
        ListOptions options = new ListOptions(null, 100);
        do {
            PaginatedResults<GroupProfile> result = (PaginatedResults<GroupProfile>)
                    ((CloudCallTask) (Object) service.toTask(service.groupsService().listGroups(options))).execute();

            List<GroupProfile> items = result.getItems();

            for (GroupProfile profile : items) {
                try {
                    // This counts groups, not events: profiles with 4, 0 and 1 new events give 2.
                    // The count is taken before the entry is built, so a profile skipped by the
                    // catch is still counted.
                    newEvents += ((profile.getNumNewEvents() > 0) ? 1 : 0);
                    ChatsEntry entry = new ChatsEntry(profile);
                    chats1.add(entry);
                } catch (Exception e) {
                    // a profile that cannot be turned into an entry is skipped
                }
            }

            options.setCursor(result.getNextCursor());
        }
        while (options.getCursor() != null);

        ChatsLoadResult aResult = new ChatsLoadResult(chats1);
        aResult.newEventCount = newEvents;
        return aResult;
    }

    public GroupsListLoader(SearchState request, ChatsLoader owner) {
        super(request, owner);
    }
}
