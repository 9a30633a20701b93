/*
 * Bottom-sheet dialog that shows one share fragment in its child container. A single non-folder
 * file with an id gets two tabs: link sharing and sending a copy. A folder goes straight to link
 * sharing, and anything else goes straight to sending a copy. Each switch clears the child back
 * stack before replacing the fragment. Dismissing or cancelling reports a counted share action to
 * the rate-dialog helper.
 */
package com.fenlerel.share;

import app.actions.NoOpTouchListener;
import app.actions.ShareTaskRunner;
import ratedialog.RateDialogHelper;
import remoteconfig.ConfigValues;
import com.fenlerel.android.ui.ViewUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.share.ShareArgs;
import com.fenlerel.libfilemng.DialogHost;
import com.fenlerel.libfilemng.fragment.dialog.BottomSheetDialogFragment480dp;
import com.fenlerel.office.rate_dialog.CountedAction;

public class ShareDialogFragment extends BottomSheetDialogFragment480dp implements TabLayout.OnTabSelectedListener {
   public final Intent intent;
   public final ShareArgs shareArgs;
   public TabLayout tabLayout;

   public ShareDialogFragment(ShareArgs shareArgs, Intent intent) {
      this.intent = intent;
      this.shareArgs = shareArgs;
   }

   @Override
   public final void onTabSelected(TabLayout.Tab tab) {
      // Both tabs are passed freshly built views from `ShareTabs` on every selection, before the
      // fragment for the selected position is shown.
      this.tabLayout.getTabAt(0).b(ShareTabs.SHARE_AS_LINK.buildTabView(this.tabLayout));
      this.tabLayout.getTabAt(1).b(ShareTabs.SEND_A_COPY.buildTabView(this.tabLayout));
      int selectedTabPosition = this.tabLayout.getSelectedTabPosition();
      ShareArgs args = this.shareArgs;
      if (selectedTabPosition == 0) {
         this.showFragment(new ShareLinkFragment(args, this.requireActivity(), new ShareTaskRunner(this, 0)));
      } else if (this.tabLayout.getSelectedTabPosition() == 1) {
         this.showFragment(new SendAsAttachmentFragment(args, this.intent, new ShareTaskRunner(this, 0)));
      }
   }

   @Override
   public final void onTabUnselected(TabLayout.Tab tab) {
   }

   @Override
   public final void dismiss() {
      super.dismiss();
      // Closing through `dismiss` or through `onCancel` both record a share action.
      this.recordShareAction();
   }

   @Override
   public final int getTheme() {
      return 2132017505;
   }

   @Override
   public final void onCancel(@NonNull DialogInterface dialog) {
      super.onCancel(dialog);
      this.recordShareAction();
   }

   @Override
   @Nullable
   public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      return inflater.inflate(R.layout.share_file_dialog_fragment, container, false);
   }

   @Override
   public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      Activity activity = this.getActivity();
      if (activity != null && !activity.isFinishing()) {
         ShareArgs args = this.shareArgs;
         // Tabs appear only for a single file that is not a folder, has no extra entries and has a
         // file id; link sharing is shown first.
         if (!args.isDir && args.numAdditionalEntries <= 0 && args.fileId != null) {
            NoOpTouchListener touchListener = new NoOpTouchListener();
            this.tabLayout = (TabLayout) view.findViewById(R.id.share_type_selector);
            ViewUtils.setVisible(this.tabLayout);
            TabLayout tabs = this.tabLayout;
            tabs.addTab(ShareTabs.SHARE_AS_LINK.createTab(tabs, true, touchListener));
            tabs = this.tabLayout;
            tabs.addTab(ShareTabs.SEND_A_COPY.createTab(tabs, false, touchListener));
            // The listener is added after both tabs exist, so adding the tabs does not trigger
            // `onTabSelected`.
            this.tabLayout.addOnTabSelectedListener(this);
            FragmentActivity fragmentActivity = this.getActivity();
            ShareTaskRunner runner = new ShareTaskRunner(this, 0);
            this.showFragment(new ShareLinkFragment(args, fragmentActivity, runner));
            return;
         }
         // Without tabs, a caption names what is being shared, and a single fragment is chosen by
         // the folder flag alone.
         TextView message = (TextView) view.findViewById(R.id.text_message);
         if (args.isDir) {
            message.setText(R.string.sharing_folder);
            FragmentActivity fragmentActivity = this.getActivity();
            ShareTaskRunner runner = new ShareTaskRunner(this, 0);
            this.showFragment(new ShareLinkFragment(args, fragmentActivity, runner));
         } else {
            message.setText(R.string.sharing_file);
            ShareTaskRunner runner = new ShareTaskRunner(this, 0);
            this.showFragment(new SendAsAttachmentFragment(args, this.intent, runner));
         }

         ViewUtils.setVisible(message);
      }
   }

   /**
    * Does nothing once the activity is finishing. The transaction is created before the back stack
    * is popped and is committed afterwards.
    */
   public final void showFragment(Fragment fragment) {
      if (this.requireActivity().isFinishing()) {
         return;
      }
      FragmentManager childFragmentManager = this.getChildFragmentManager();
      FragmentTransaction transaction = childFragmentManager.beginTransaction();

      try {
         // A null name with flag 1 pops every entry, so earlier share fragments do not pile up
         // under the new one.
         childFragmentManager.popBackStack(null, 1);
      } catch (IllegalStateException e) {
         // A failed pop is only reported; the replacement still goes ahead.
         Debug.wtf(e);
      }

      try {
         transaction.addToBackStack(null).replace(R.id.fragment_container, fragment);
      } catch (Exception e) {
         Debug.wtf(e);
         return;
      }

      // Allowing state loss lets the switch commit even after the activity has saved its state,
      // where a plain commit would throw.
      transaction.commitAllowingStateLoss();
   }

   @Override
   public final void onTabReselected(TabLayout.Tab tab) {
   }

   /**
    * Does nothing when the activity is not a dialog host.
    */
   public final void recordShareAction() {
      DialogHost host = DialogHost.DialogHosts.from(this.requireActivity());
      if (host == null) {
         return;
      }
      CountedAction linkAction = CountedAction.SHARE_LINK;
      CountedAction copyAction = CountedAction.SHARE_COPY;
      // Count as a copy share once that action has reached its threshold
      CountedAction action = CountedAction.prefs.getInt(copyAction.toString(), 0) >= ConfigValues.getInt(copyAction.getThresholdKey(), copyAction.getDefaultThreshold())
            ? copyAction : linkAction;
      RateDialogHelper.Launcher.showIfNeeded(host, action);
   }
}
