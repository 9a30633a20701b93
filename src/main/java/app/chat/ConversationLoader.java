/*
 * Background loader for a conversation that flushes the conversation's pending messages, if any,
 * and reports whether there were some. Each start triggers a load through forceLoad. The result is
 * always a LoadResult with no date, name or messages, differing only in hasPending.
 */
package app.chat;

import androidx.loader.content.AsyncTaskLoader;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.office.chat.Conversation;
import com.fenlerel.office.chat.pending.PendingMessages;

import java.util.Collections;

public final class ConversationLoader extends AsyncTaskLoader {

    public final Conversation conversation;

    public ConversationLoader(Conversation conversation) {
        super(BaseApplication.get());
        this.conversation = conversation;
    }

    @Override
    public void onStartLoading() {
        // Starting always runs a fresh load; no cached result is delivered first.
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        LoadResult result;
        if (conversation.hasPendingMessages()) {
            PendingMessages.flush(conversation);
            result = new LoadResult(/*hasPending*/true, null, false, null, 0L, Collections.emptyList());
        } else {
            result = new LoadResult(/*hasPending*/false, null, false, null, 0L, Collections.emptyList());
        }
        return result;
    }
}
