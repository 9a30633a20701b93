/*
 * Bottom sheet dialog that offers share options for the ShareArgs carried in the intent's "args"
 * extra. In onViewCreated, directories, multi-entry shares and vault shares get a single label and
 * one picker built from the whole intent. Every other share gets two tabs, where tab 0 shares as a
 * link and tab 1 sends a copy, and onTabSelected swaps in a matching picker. showPickerFragment
 * stores the current picker, and onTouch reads it to block tab touches while that picker waits for
 * a link. Dismissing or cancelling calls recordShareAction, which passes a counted action to
 * LorneZo.
 */
package com.fenlerel.share;

import com.fenlerel.android.BaseApplication;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.fc_common.share.ShareArgs;
import com.fenlerel.libfilemng.DialogDismissHandler;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.fragment.dialog.BottomSheetDialogFragment480dp;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.rate_dialog.CountedAction;

import app.lornezo.LorneZo;
import sharetabs.ShareTabs;

public class ShareOptionsBottomPickerDialogFragment extends BottomSheetDialogFragment480dp implements TabLayout.OnTabSelectedListener, View.OnTouchListener
{
    /**
     * Assigned only on the two-tab path of onViewCreated, so it stays null when the single-label
     * layout is shown.
     */
    public TabLayout tabLayout;
    /**
     * The picker most recently passed to showPickerFragment; onTouch reads its waitingForLink flag
     * and linkView.
     */
    public ShareOptionsPickerFragment pickerFragment;
    public Intent shareIntent;
    public PrivoViaManager privoViaManager;

    public ShareOptionsBottomPickerDialogFragment(Intent shareIntent, PrivoViaManager privoViaManager)
    {
        this.shareIntent = shareIntent;
        this.privoViaManager = privoViaManager;
    }

    @Override
    public final int getTheme()
    {
        return R.style.CustomBottomSheetDialog;
    }

    @Override
    public final void dismiss()
    {
        super.dismiss();
        // Runs after super.dismiss, so it also covers dismissals triggered by the pickers through
        // the callback passed to them.
        recordShareAction();

    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab)
    {
        // The args are read again on each selection, so every new picker is built from the
        // intent's current extra.
        ShareArgs args = (ShareArgs) shareIntent.getSerializableExtra("args");

        // Refreshes both tab icons, so the selected tab gets its selected variant and the other
        // reverts.
        for (int i = 0; i < 2; i++)
        {
            tabLayout.getTabAt(i).setIcon(ContextCompat.getDrawable(getActivity(), ShareTabs.getTabIcon(i, i == tabLayout.getSelectedTabPosition())));
        }

        // Position 0 builds a picker with the flag true and position 1 with false, matching the
        // link and copy tabs set up in onViewCreated.
        if (tabLayout.getSelectedTabPosition() == 0)
        {
            showPickerFragment(new ShareOptionsPickerFragment(args, true, getActivity(), () -> ShareOptionsBottomPickerDialogFragment.this.dismiss(), privoViaManager));
        }
        else if (tabLayout.getSelectedTabPosition() == 1)
        {
            showPickerFragment(new ShareOptionsPickerFragment(args, false, getActivity(), () -> ShareOptionsBottomPickerDialogFragment.this.dismiss(), privoViaManager));
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab)
    {

    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab)
    {

    }

    @Override
    public final void onCancel(@NonNull DialogInterface dialog)
    {
        super.onCancel(dialog);
        recordShareAction();
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        final View ret = inflater.inflate(R.layout.share_options_bottom_sheet_dialog_layout, container, false);

        return ret;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // While the picker waits for a link, the touch is consumed so the tab cannot switch, and
        // linkView bounces as feedback.
        if(pickerFragment != null && pickerFragment.waitingForLink)
        {
            Animation animation = AnimationUtils.loadAnimation(pickerFragment.getContext(), R.anim.bounce_animation);
            pickerFragment.linkView.startAnimation(animation);

            return true;
        }

        // Returning false lets TabLayout handle the touch normally.
        return false;
    }

    @Override
    public final void onViewCreated(@NonNull View parent, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(parent, savedInstanceState);

        Activity activity = getActivity();
        // Skips all setup when the activity is gone or finishing.
        if (activity == null || activity.isFinishing())
            return;

        ShareArgs shareArgs = (ShareArgs) shareIntent.getSerializableExtra("args");

        if(shareArgs.isDir || shareArgs.numAdditionalEntries > 0 || shareArgs.vault)
        {
            TextView singleLayout = parent.findViewById(R.id.single_layout);
            // For example, a directory shows share_as_link, while a single file with additional
            // entries or in the vault shows fc_send_a_copy.
            singleLayout.setText(!shareArgs.isDir ? R.string.fc_send_a_copy: R.string.share_as_link);
            ViewUtils.show2(singleLayout);

            // This picker takes the whole intent instead of ShareArgs and a tab flag, and no tab
            // listener is registered on this path.
            showPickerFragment(new ShareOptionsPickerFragment(shareIntent, () -> ShareOptionsBottomPickerDialogFragment.this.dismiss(), privoViaManager));
            return;
        }

        tabLayout = parent.findViewById(R.id.tab_layout);
        ViewUtils.show2(tabLayout);

        // Tab 0 shares as a link, tab 1 sends a copy
        for (int i = 0; i < 2; i++)
        {
            TabLayout.Tab tab = tabLayout.newTab();

            int labelId;
            if (i == 0)
            {
                labelId = R.string.share_as_link;
            }
            else
            {
                Debug.assrt(i == 1, i);
                labelId = R.string.fc_send_a_copy;
            }
            tab.setText(BaseApplication.get().getString(labelId));
            tab.setIcon(ContextCompat.getDrawable(getActivity(), ShareTabs.getTabIcon(i, i == 0)));
            tab.setCustomView(R.layout.share_options_tab_layout);

            int tabId;
            if (i == 0)
            {
                tabId = R.id.share_as_link_tab;
            }
            else
            {
                Debug.assrt(i == 1, i);
                tabId = R.id.send_a_copy_tab;
            }
            tab.view.setId(tabId);
            tab.view.setOnTouchListener((View.OnTouchListener) this);
            // Only the first tab added is marked selected, so tab 0 starts selected.
            tabLayout.addTab(tab, tabLayout.getTabCount() == 0);
        }

        tabLayout.addOnTabSelectedListener(this);

        showPickerFragment(new ShareOptionsPickerFragment(shareArgs, true, getActivity(), () -> ShareOptionsBottomPickerDialogFragment.this.dismiss(), privoViaManager));
    }

    public final void showPickerFragment(final ShareOptionsPickerFragment fragment)
    {
        // Returns before pickerFragment is reassigned, so a finishing activity keeps the previous
        // picker.
        if (requireActivity().isFinishing())
            return;
        pickerFragment = fragment;

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        try
        {
            // Popping inclusively with a null name clears every child back stack entry, so at most
            // one picker stays stacked; an IllegalStateException is swallowed and the replace
            // still proceeds.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        catch (IllegalStateException ignore)
        {
            ignore.toString();
        }

        try
        {
            // The new picker replaces whatever fills that container and is tagged "Picker".
            ft.addToBackStack(null).replace(com.facebook.R.id.content, fragment, "Picker");
        }
        catch (Exception e)
        {
            Debug.assertCause(e);
            return;
        }
        // Allowing state loss lets the commit go through even after the activity has saved its
        // state.
        ft.commitAllowingStateLoss();
    }

    public final void recordShareAction()
    {
        // When no handler resolves for the activity, nothing is recorded or shown.
        DialogDismissHandler dialogDismissHandler = DialogDismissHandler.DialogHandlerResolver.resolve(requireActivity());

        if (dialogDismissHandler != null)
        {
            CountedAction countedAction = CountedAction.SHARE_LINK;

            CountedAction countedCopyAction = CountedAction.SHARE_COPY;

            // Defaults to SHARE_LINK and switches to SHARE_COPY once the copy count reaches its
            // threshold; for example, count 3 with threshold 3 selects SHARE_COPY, while count 2
            // keeps SHARE_LINK.
            if (CountedAction.Companion.getCount(countedCopyAction) >= CountedAction.Companion.getThreshold(countedCopyAction))
            {
                countedAction = CountedAction.SHARE_COPY;
            }


            LorneZo.Companion.showIfEligible(dialogDismissHandler, countedAction);
        }
    }


}
