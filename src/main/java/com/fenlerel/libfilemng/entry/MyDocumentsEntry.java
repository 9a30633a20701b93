/*
 * Sidebar header entry for the documents folder, using a two-line icon layout with a "change"
 * control. onBindExtras hides that control and drops its listener, while bindViewHolder shows it
 * and attaches a click action when the hosting activity is Dismissible.
 */
package com.fenlerel.libfilemng.entry;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

import app.browser.vault.EntryViewHolder;
import app.filebrowser.actions.Dismissible;

import com.fenlerel.android.ui.ActionClickListener;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.soldatra.R;

public class MyDocumentsEntry extends SpecialEntry {
	public static final int VIEW_TYPE;

    @Override
    public final boolean isSideBarHeader() {
        return true;
    }

	@Override
	public final void onBindExtras(@NonNull EntryViewHolder h) {
		// The control is optional in the layout; when present it is hidden and its listener
		// cleared, so a reused view keeps no old action.
		View v = h.findCachedView(R.id.my_documents_change);
		if (v != null) {
			v.setVisibility(View.GONE);
			v.setOnClickListener(null);
		}
	}

    @Override
    public final void bindViewHolder(@NonNull EntryViewHolder h) {
        super.bindViewHolder(h);

        final View v = h.findCachedView(R.id.my_documents_change);
        final Activity act = ViewUtils.findActivity(h.itemView.getContext());

        if (v != null) {
			v.setVisibility(View.VISIBLE);
            // The listener is attached only if the activity is Dismissible; otherwise the
            // assertion fails and the control stays visible with no click action.
            if (Debug.checkAssert(act instanceof Dismissible))
                v.setOnClickListener(new ActionClickListener(act, 2));
        }
    }

    public MyDocumentsEntry(@NonNull String iconText, @NonNull Uri folderUri, @NonNull CharSequence name) {
        super(iconText, R.drawable.ic_open, folderUri, name, R.layout.icon_two_list_item);
    }
	static { VIEW_TYPE = 0; }
}
