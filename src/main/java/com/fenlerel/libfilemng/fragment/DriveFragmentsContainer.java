/*
 * Hosts a stack of directory fragments for one cloud account inside its own child fragment
 * manager. Fragments placed in the fragments list before attach are replayed in onAttach: each
 * replaces the container view, all but the first go onto the back stack, and each receives the
 * fragment before it as its location prefix. The account id comes from the first fragment's folder
 * uri unless it was restored from saved state. Breadcrumbs of the host activity are then bound to
 * the child manager, and onHiddenChanged mirrors hiding and showing onto the topmost child.
 */
package com.fenlerel.libfilemng.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import navigation.BrowserView;

import com.fenlerel.android.ui.BreadCrumbs;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BasicFragment;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.List;

import accounts.CloudUris;

import app.filebrowser.actions.BreadCrumbsBinding;

/**
 * Container of the child directory fragments of a drive account.
 */
public class DriveFragmentsContainer extends BasicFragment
{
    /**
     * Assigned in onAttach; getCurrentBrivaRia returns null until then.
     */
    public FragmentManager childFragmentManager;
    /**
     * Fragments to push in order when attached; index 0 becomes the base and every later one
     * becomes a back-stack entry.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public String accountId;
    public BrowserView breadCrumbsNavigator;

    @Override public final void onAttach(@NonNull Context context)
    {
        super.onAttach(context);

        childFragmentManager = getChildFragmentManager();
        // Navigator looked up from this fragment; it is handed to the breadcrumbs binding at the
        // end of onAttach.
        breadCrumbsNavigator = BasicBrivaRia.getContainer(this);

        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // Only the first fragment stays off the back stack, so back navigation pops down to it
            // and stops there.
            boolean addToBackstack = i != 0;

            if (childFragmentManager != null) {
                // Fragments that are not BasicBrivaRia fail the assertion and are skipped: not
                // added, no prefix, no account lookup.
                if (Debug.checkAssert(fragment instanceof BasicBrivaRia)) {
                    FragmentTransaction fragmentTransaction = childFragmentManager.
                            beginTransaction();
                    BasicBrivaRia brivaRia = (BasicBrivaRia) fragment;

                    if (addToBackstack) {
                        fragmentTransaction = fragmentTransaction.addToBackStack(null);
                    }

                    // Each replace swaps the view inside R.id.container; popping a back-stack
                    // entry brings the previous fragment back.
                    fragmentTransaction.replace(R.id.container, fragment);
                    // Commits are asynchronous, so a later fragment gets the previous stored
                    // fragment directly; the lookup never returns the fragment being added here.
                    brivaRia.passLocationPrefix(i > 0 && fragments.get(i - 1) instanceof BrivaRia
                            ? (BrivaRia) fragments.get(i - 1) : getCurrentBrivaRia());
                    fragmentTransaction.setReorderingAllowed(true);
                    fragmentTransaction.commit();

                    // A restored account id is kept; otherwise the first fragment's folder uri
                    // sets it, and later iterations reach this check and skip the lookup.
                    if (accountId != null) {
                        continue;
                    }

                    accountId = CloudUris.getAccount(brivaRia.getFolderUri());
                }
            } else {
                fragments.add(fragment);
            }
        }

        // The cast requires the host to be a FileBrowserActivity; any other host throws
        // ClassCastException here.
        FileBrowserActivity activity =
                ((FileBrowserActivity)getActivity());

        if (activity != null)
        {
            BreadCrumbs breadCrumbs = activity.breadCrumbs;
            if (breadCrumbs != null)
            {
                // The binding receives the child manager, so breadcrumb actions act on this
                // container's stack, not the activity's.
                breadCrumbs.setBreadCrumbsListener(
                            new BreadCrumbsBinding(breadCrumbs,
                                                   getChildFragmentManager(),
                                                   breadCrumbsNavigator));
            }
        }

    }

    @Override public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Key must match the one written in onSaveInstanceState.
            accountId = savedInstanceState.getString("account_id_extra");
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden)
    {
        BrivaRia brivaRia = getCurrentBrivaRia();

        if (!hidden) {
            // commitNowAllowingStateLoss applies the change synchronously and also works after
            // state has been saved.
            getChildFragmentManager().beginTransaction().show(brivaRia).commitNowAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().hide(brivaRia).commitNowAllowingStateLoss();
        }
    }

    @Override public final void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString("account_id_extra", accountId);
    }

    /**
     * Returns the topmost BrivaRia, scanning from the most recently added. Returns null before
     * onAttach or when the child manager holds no BrivaRia.
     */
    public final BrivaRia getCurrentBrivaRia()
    {
        BrivaRia result = null;

        if (childFragmentManager != null) {
            List<Fragment> fragments = childFragmentManager.getFragments();

            if (fragments.size() > 0) {
                for (int i = fragments.size() - 1; i >= 0; i--) {
                    if (fragments.get(i) instanceof BrivaRia) {
                        result = (BrivaRia) fragments.get(i);
                        break;
                    }
                }
            }
        }

        return result;
    }

    @Nullable @Override public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.drive_fragments_container, container, false);
    }
}
