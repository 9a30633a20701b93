/*
 * Presents a child web content fragment inside a full-screen dialog with a white toolbar, grey
 * title and back icon, and ties the dialog's lifetime to the host activity. The status bar colour
 * is read from the child fragment in the content container and applied again after dialog creation
 * and configuration changes. Dismissing the dialog, by back press or navigation tap, finishes the
 * activity.
 */
package com.fenlerel.web;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fenlerel.soldatra.R;


public class CustomNotificationFragment extends FullscreenWebFragment implements CustomNotificationViewFragment.Host {

    @Override
    public final boolean onBackPressed() {
        // The parent dismisses the dialog, which also finishes the host activity. The result is
        // always false.
        super.onBackPressed();
        return false;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.fullscreenDialog.refreshLayout();
        // The colour is null when the content container holds no CustomNotificationViewFragment.
        updateStatusBarColor(getContentColor());
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Dialog dialogOnCreateDialog = super.onCreateDialog(bundle);
        int color = ContextCompat.getColor(getActivity(), R.color.grey_toolbar_text_color);
        // -1 is opaque white as ARGB, and the grey colour tints both the title and the navigation
        // icon.
        this.fullscreenDialog.toolbar.setBackgroundColor(-1);
        this.fullscreenDialog.toolbar.setTitleTextColor(color);
        this.fullscreenDialog.setNavigationIcon(com.facebook.R.drawable.abc_ic_ab_back_material, color);
        this.fullscreenDialog.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Routes the toolbar's back arrow through the same handling as the system back
                // key.
                CustomNotificationFragment.this.onBackPressed();
            }
        });
        // The title comes from the "title" argument, so the arguments bundle must already be set.
        this.fullscreenDialog.setTitle(getArguments().getString("title"));
        updateStatusBarColor(getContentColor());
        return dialogOnCreateDialog;
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View viewOnCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        this.fullscreenDialog.refreshLayout();
        return viewOnCreateView;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Finishes the activity, skipping this when it is gone or already finishing, before the
        // parent handles the dismissal.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
        super.onDismiss(dialogInterface);
    }

    @Override
    public final Fragment createContentFragment() {
        CustomNotificationViewFragment customNotificationViewFragment = new CustomNotificationViewFragment(this);
        Bundle arguments = getArguments();
        // The arguments are copied so that adding show_progress_bar leaves this fragment's own
        // bundle unchanged; the child gets the same keys plus the flag.
        Bundle bundle = new Bundle(arguments);
        bundle.putBoolean("show_progress_bar", true);
        customNotificationViewFragment.setArguments(bundle);
        return customNotificationViewFragment;
    }

    public final Integer getContentColor() {
        Fragment fragmentFindFragmentById = getChildFragmentManager().findFragmentById(R.id.content_container_web);
        if (!(fragmentFindFragmentById instanceof CustomNotificationViewFragment)) {
            return null;
        }
        return ((CustomNotificationViewFragment) fragmentFindFragmentById).statusBarColor;
    }
}
