/*
 * Makes a plain click on a list row do the same thing as a long click on that row's menu icon, by
 * passing the click to the owning view holder.
 */
package cloud.zallario;

import android.view.View;

import app.browser.vault.EntryViewHolder;

import com.fenlerel.mscloud.MSCloudListVersionEntry;

public final class MSCloudClickListener implements View.OnClickListener {

    public final EntryViewHolder owner;
    public MSCloudClickListener(EntryViewHolder owner){
        this.owner=owner;
    }
    @Override
    public final void onClick(View v) {
        EntryViewHolder holder = owner;
        final int unset = MSCloudListVersionEntry.UNSET_VALUE;
        holder.onLongClick(holder.getMenuIcon());
    }
}
