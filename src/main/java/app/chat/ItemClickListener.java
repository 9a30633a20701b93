/*
 * On a click, asks the chat properties dialog to load the group whose id was captured when this
 * listener was created.
 */
package app.chat;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final ChatPropertiesDialog fragment;
    public final long groupId;

    public ItemClickListener(ChatPropertiesDialog fragment, long groupId) {
        this.fragment = fragment;
        this.groupId = groupId;
    }

    @Override
    public void onClick(View view) {
        fragment.loadGroup(groupId);
    }
}
