/*
 * Hosts a content fragment inside a full-screen dialog. onCreateDialog builds a FullscreenDialog,
 * picks its layout by whether this is a CustomNotificationFragment and links the dialog back to
 * this fragment. onCreateView inflates a base layout and synchronously places the child from
 * createContentFragment in its container under the tag "web_fragment". updateStatusBarColor reads
 * fullscreenDialog, so it needs onCreateDialog to have run first.
 */
package com.fenlerel.web;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenlerel.soldatra.R;
import com.fenlerel.office.ui.FullscreenDialog;

import listeners.FileListener;

public class FullscreenWebFragment extends DialogFragment implements FileListener {

    /**
     * Null until onCreateDialog runs.
     */
    public FullscreenDialog fullscreenDialog;

    /**
     * Subclasses supply the child shown in the dialog; the base returns null.
     */
    @Nullable
    public Fragment createContentFragment() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Dismisses the dialog and always reports the back press as handled.
        if (fullscreenDialog != null) {
            fullscreenDialog.dismiss();
        }
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A custom notification gets the plain full-screen layout, and any other subclass gets the
        // overlap layout; the same flag is passed to the dialog.
        boolean isCustomNotification = this instanceof CustomNotificationFragment;
        if (!isCustomNotification) {
            fullscreenDialog = new FullscreenDialog(getActivity(), 0, R.layout.msoffice_overlap_fullscreen_dialog, isCustomNotification);
        } else {
            fullscreenDialog = new FullscreenDialog(getActivity(), 0, R.layout.msoffice_fullscreen_dialog, isCustomNotification);
        }

        fullscreenDialog.ownerFragment = this;

        return fullscreenDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.web_base_layout, container, false);

        Fragment contentFragment = createContentFragment();

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_container_web, contentFragment, "web_fragment");
        // Allows the commit after state is saved, and executePendingTransactions runs it at once
        // so the child exists when onCreateView returns.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        return root;
    }

    public final void updateStatusBarColor(@Nullable Integer statusBarColor) {
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        // There are three outcomes: the given colour, the resource default when the colour is
        // null, or transparent when the dialog declines for this configuration.
        if (fullscreenDialog.shouldUseStatusBarColor(config)) {
            if (statusBarColor != null) {
                getActivity().getWindow().setStatusBarColor(statusBarColor);
            } else {
                getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.go_premium_status_bar));
            }
        } else {
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
