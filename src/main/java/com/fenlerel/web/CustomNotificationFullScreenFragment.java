/*
 * Full-screen variant of the notification web view that adds its own toolbar, titled from the
 * arguments, with a back icon that triggers the activity's back handling. When the title is empty
 * the toolbar stays transparent and status bar colours are not applied to it.
 */
package com.fenlerel.web;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.fenlerel.awt.Color;
import com.fenlerel.soldatra.R;

public class CustomNotificationFullScreenFragment extends CustomNotificationViewFragment implements View.OnClickListener {
    public boolean noTitle;
    public Toolbar toolbar;

    @Override // com.fenlerel.web.CustomNotificationViewFragment
    public final void applyStatusBarColor(int color) {
        // Without a title the toolbar keeps its transparent background.
        if (!this.noTitle) {
            this.toolbar.setBackgroundColor(color);
        }
    }

    @Override // com.fenlerel.web.CustomNotificationViewFragment
    public final int getLayoutResId() {
        return R.layout.go_premium_web_layout;
    }

    @Override // com.fenlerel.web.CustomNotificationViewFragment, androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        String string = getArguments().getString("title");
        // TextUtils.isEmpty treats a missing title as empty, so both null and "" count as
        // untitled; the flag is set before the parent builds the view.
        this.noTitle = TextUtils.isEmpty(string);
        View viewOnCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        Toolbar toolbar = (Toolbar) viewOnCreateView.findViewById(R.id.toolbar);
        this.toolbar = toolbar;
        toolbar.setTitle(string);
        this.toolbar.setNavigationIcon(com.facebook.R.drawable.abc_ic_ab_back_material);
        // MULTIPLY with white leaves the icon's own colours and alpha unchanged.
        this.toolbar.getNavigationIcon().setColorFilter(Color.WHITE.getArgb(), PorterDuff.Mode.MULTIPLY);
        this.toolbar.setNavigationOnClickListener(this);
        if (this.noTitle) {
            // Anchor 0 clears rule 3 on the web view's layout params, which must be RelativeLayout
            // params for the cast to succeed.
            View viewFindViewById = viewOnCreateView.findViewById(R.id.webview);
            this.toolbar.setBackgroundColor(Color.TRANSPARENT.getArgb());
            ((RelativeLayout.LayoutParams) viewFindViewById.getLayoutParams()).addRule(3, 0);
        }
        return viewOnCreateView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        getActivity().onBackPressed();
    }
}
