/*
 * Routes View clicks from many unrelated screens through one OnClickListener class. Each
 * constructor accepts one target type and fixes a matching kind number from 0 to 28, and each
 * number has exactly one constructor and one case. onClick switches on that number, casts target
 * back to the type that constructor accepted, and calls into it. Both fields are final, so a
 * listener stays bound to one target for its whole lifetime. Most cases make a single call on the
 * target, while a few also check network state, read or set fields on the target, or pass along
 * the clicked view.
 */
package com.facebook.internal;

import com.fenlerel.android.BaseApplication;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.login.DeviceAuthDialog;
import com.fenlerel.android.ads.AdsManager;
import com.fenlerel.android.ads.AdvertisingApi;
import com.fenlerel.fc_common.backup.BackupCardEntry;
import com.fenlerel.fc_common.converter.ConverterOnboardingFragment;
import com.fenlerel.files.backup.BackupBottomSheet;
import com.fenlerel.files.uploadlimit.UploadLimitDialogFragment;
import com.fenlerel.libfilemng.FcOfficeFiles;
import com.fenlerel.libfilemng.PreferencesFragment;
import com.fenlerel.libfilemng.entry.ViewOptionsEntry;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.dialog.installMD.MdPromoDialog;
import com.fenlerel.libfilemng.vault.VaultUris;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.chat.MessagesActivity;
import com.fenlerel.office.chat.MessagesListFragment;
import com.fenlerel.office.chat.fragment.ContactSearchFragment;
import filesource.FileEntry;
import com.fenlerel.office.rate_popup.RateDialog;

import app.filebrowser.AboutDialog;
import account.AccountHelper;
import account.dialogs.AddPhoneNumberDialog;
import account.dialogs.UserSettingsDialog;
import app.bottompicker.BottomPickerActivity;
import app.chat.ChatPropertiesDialog;
import app.dialogs2.VaultOnboardingDialog;
import filebrowser.FilesystemChooserHost;
import filebrowser.UpdateDialog;
import app.gopremium.GoPremiumActivity;
import app.gopremium.GoPremiumTrialActivity;
import app.gopremium.GoPremiumView;
import app.gopremium.PremiumPopupView;
import app.helpers.ActivityStarter;
import app.imageviewer.ImageViewActivity;
import network.NetworkUtils;
import promo.PromoTracker;
import settings.SettingsHost;
import util.ExecutorHolder;

/**
 * Click listener that forwards each click to the handler selected by {@code kind}.
 */
public final class SwitchingClickListener implements View.OnClickListener {
    /**
     * Selects the case that onClick runs. Only the constructors assign it, and each one pairs it
     * with its own target type, so kind and the runtime type of target stay in step.
     */
    public final int kind;
    /**
     * Object handed to the constructor. onClick casts it according to kind, so the two fields must
     * never be set separately.
     */
    public final java.lang.Object target;

    public SwitchingClickListener(final com.facebook.internal.WebDialog dialog) {
        this.kind = 0;
        this.target = dialog;
    }

    public SwitchingClickListener(final com.facebook.login.DeviceAuthDialog deviceAuthDialog) {
        this.kind = 1;
        this.target = deviceAuthDialog;
    }

    public SwitchingClickListener(
        final com.fenlerel.fc_common.backup.BackupCardEntry backupCardEntry
    ) {
        this.kind = 4;
        this.target = backupCardEntry;
    }

    public SwitchingClickListener(
        final com.fenlerel.fc_common.converter.ConverterOnboardingFragment converterOnboardingFragment
    ) {
        this.kind = 5;
        this.target = converterOnboardingFragment;
    }

    public SwitchingClickListener(final app.imageviewer.ImageViewActivity imageViewActivity) {
        this.kind = 6;
        this.target = imageViewActivity;
    }

    public SwitchingClickListener(final app.gopremium.GoPremiumActivity goPremiumActivity) {
        this.kind = 7;
        this.target = goPremiumActivity;
    }

    public SwitchingClickListener(final app.gopremium.GoPremiumTrialActivity goPremiumTrialActivity) {
        this.kind = 8;
        this.target = goPremiumTrialActivity;
    }

    public SwitchingClickListener(final app.gopremium.PremiumPopupView premiumPopupView) {
        this.kind = 9;
        this.target = premiumPopupView;
    }

    public SwitchingClickListener(
        final com.fenlerel.files.backup.BackupBottomSheet backupBottomSheet
    ) {
        this.kind = 10;
        this.target = backupBottomSheet;
    }

    public SwitchingClickListener(
        final com.fenlerel.files.uploadlimit.UploadLimitDialogFragment uploadLimitDialogFragment
    ) {
        this.kind = 11;
        this.target = uploadLimitDialogFragment;
    }

    public SwitchingClickListener(final com.fenlerel.libfilemng.FcOfficeFiles fcOfficeFiles) {
        this.kind = 12;
        this.target = fcOfficeFiles;
    }

    public SwitchingClickListener(
        final com.fenlerel.libfilemng.PreferencesFragment.MyDialogPreference myDialogPreference
    ) {
        this.kind = 13;
        this.target = myDialogPreference;
    }

    /**
     * Accepts any Activity, but onClick casts it to FilesystemChooserHost. The activity passed
     * here must implement that interface, or a click throws ClassCastException.
     */
    public SwitchingClickListener(final android.app.Activity activity) {
        this.kind = 14;
        this.target = activity;
    }

    public SwitchingClickListener(final com.fenlerel.libfilemng.entry.ViewOptionsEntry entry) {
        this.kind = 15;
        this.target = entry;
    }

    public SwitchingClickListener(
        final com.fenlerel.libfilemng.fragment.base.BrivaRia brivaRia
    ) {
        this.kind = 16;
        this.target = brivaRia;
    }

    public SwitchingClickListener(
        final com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment chooserFragment
    ) {
        this.kind = 17;
        this.target = chooserFragment;
    }

    public SwitchingClickListener(
        final com.fenlerel.libfilemng.fragment.dialog.installMD.MdPromoDialog promoDialog
    ) {
        this.kind = 18;
        this.target = promoDialog;
    }

    public SwitchingClickListener(final com.fenlerel.office.chat.MessagesActivity messagesActivity) {
        this.kind = 24;
        this.target = messagesActivity;
    }

    public SwitchingClickListener(
        final com.fenlerel.office.chat.MessagesListFragment messagesListFragment
    ) {
        this.kind = 25;
        this.target = messagesListFragment;
    }

    public SwitchingClickListener(
        final com.fenlerel.office.chat.fragment.ContactSearchFragment contactSearchFragment
    ) {
        this.kind = 26;
        this.target = contactSearchFragment;
    }

    public SwitchingClickListener(final com.fenlerel.office.rate_popup.RateDialog rateDialog) {
        this.kind = 27;
        this.target = rateDialog;
    }

    public SwitchingClickListener(final app.dialogs2.VaultOnboardingDialog vaultOnboardingDialog) {
        this.kind = 19;
        this.target = vaultOnboardingDialog;
    }

    public SwitchingClickListener(final app.filebrowser.AboutDialog aboutDialog) {
        this.kind = 22;
        this.target = aboutDialog;
    }

    public SwitchingClickListener(
        final app.chat.ChatPropertiesDialog chatPropertiesDialog
    ) {
        this.kind = 23;
        this.target = chatPropertiesDialog;
    }

    /**
     * With kind 20, a click on the view that owns this listener is replayed on the checkbox
     * through performClick.
     */
    public SwitchingClickListener(
        final android.widget.CheckBox checkBox
    ) {
        this.kind = 20;
        this.target = checkBox;
    }

    public SwitchingClickListener(final account.dialogs.AddPhoneNumberDialog addPhoneNumberDialog) {
        this.kind = 2;
        this.target = addPhoneNumberDialog;
    }

    public SwitchingClickListener(final account.dialogs.UserSettingsDialog userSettingsDialog) {
        this.kind = 3;
        this.target = userSettingsDialog;
    }

    public SwitchingClickListener(final app.gopremium.GoPremiumView goPremiumView) {
        this.kind = 21;
        this.target = goPremiumView;
    }

    public SwitchingClickListener(final app.bottompicker.BottomPickerActivity bottomPickerActivity) {
        this.kind = 28;
        this.target = bottomPickerActivity;
    }

    @Override
    public void onClick(final View view) {
        // There is no default branch because kind can only hold a value some constructor assigned,
        // and each value from 0 to 28 has a case here.
        switch (this.kind) {
            case 28: {
                BottomPickerActivity picker = (BottomPickerActivity) this.target;
                // Detaching this listener first means a second tap while the picker is closing
                // cannot call closePicker again.
                view.setOnClickListener(null);
                picker.closePicker();
                break;
            }
            case 27: {
                ((RateDialog) this.target).onRateClick();
                break;
            }
            case 26: {
                ContactSearchFragment fragment = (ContactSearchFragment) this.target;
                ContactSearchFragment.SearchViews.setExpanded(fragment.searchView, true);
                fragment.refreshResults();
                break;
            }
            case 25: {
                ((MessagesListFragment) this.target).setEditMode(false);
                break;
            }
            case 24: {
                ((MessagesActivity) this.target).onBackPressed();
                break;
            }
            case 23: {
                ChatPropertiesDialog dialog = (ChatPropertiesDialog) this.target;
                // Starting a chat needs a connection. When offline, the code only shows a toast
                // (duration 0 is Toast.LENGTH_SHORT) and does not start the chat.
                if (NetworkUtils.isConnected()) {
                    BaseApplication.get().startChat(dialog.chatInfo, dialog.chatExtras);
                } else {
                    Toast.makeText(dialog.context, R.string.error_no_network, 0).show();
                }
                break;
            }
            case 22: {
                AboutDialog dialog = (AboutDialog) this.target;
                // The banner ad logic gets the dialog's owner field, not the dialog itself, as the
                // object the click is handled for.
                AdsManager.getAdLogic(AdvertisingApi.AdType.BANNER, true).handleClick(dialog.owner);
                break;
            }
            case 21: {
                ((GoPremiumView) this.target).cancelOrder();
                break;
            }
            case 20: {
                ((android.widget.CheckBox) this.target).performClick();
                break;
            }
            case 19: {
                ((VaultOnboardingDialog) this.target).dismiss();
                break;
            }
            case 18: {
                MdPromoDialog dialog = (MdPromoDialog) this.target;
                PromoTracker tracker = dialog.tracker;
                // The tracker is marked as clicked before the "getApp" event is sent. The dialog
                // is then dismissed, and the promo URL from MonetizationUtils is opened through a
                // view intent using the dialog's context.
                tracker.clicked = true;
                tracker.sendEvent("getApp");
                dialog.dismiss();
                Context context = dialog.getContext();
                ActivityStarter.startActivity(context,
                        ExecutorHolder.createViewIntent(Uri.parse(MonetizationUtils.getPromoUrl(null, "PromoDialogFC"))));
                break;
            }
            case 17: {
                DirectoryChooserFragment chooser = (DirectoryChooserFragment) this.target;
                // When there is no current fragment, the vault check is skipped and control falls
                // through to goBack.
                BasicBrivaRia fragment = chooser.getCurrentBrivaRia();
                if (fragment != null) {
                    Uri uri = fragment.getCurrentUri();
                    // Leaving the vault restarts navigation from the default location
                    if (VaultUris.isInVault(uri)) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("clearBackStack", true);
                        chooser.openUri(FileEntry.DEFAULT_URI, null, bundle);
                        // This break leaves the switch before goBack. From a vault location, one
                        // tap reopens the default URI with a cleared back stack instead of
                        // stepping back one level.
                        break;
                    }
                }
                chooser.goBack();
                break;
            }
            case 16: {
                ((BrivaRia) this.target).showDirectoryChooser(null, ChooserMode.Move);
                break;
            }
            case 15: {
                // Kinds 15, 8, 7, 4, 1 and 0 hand both the target and the clicked view to a static
                // method of the target's class.
                ViewOptionsEntry.onSortClick((ViewOptionsEntry) this.target, view);
                break;
            }
            case 14: {
                ((FilesystemChooserHost) this.target).chooseFilesystem();
                break;
            }
            case 13: {
                PreferencesFragment.MyDialogPreference preference = (PreferencesFragment.MyDialogPreference) this.target;
                // The dialog opens only when the activity of this$0 implements SettingsHost;
                // otherwise the click does nothing.
                if (preference.this$0.getActivity() instanceof SettingsHost) {
                    preference.this$0.showPreferenceDialog();
                }
                break;
            }
            case 12: {
                // Each click builds a new UpdateDialog around the FcOfficeFiles target and shows
                // it.
                new UpdateDialog((FcOfficeFiles) this.target).show();
                break;
            }
            case 11: {
                UploadLimitDialogFragment fragment = (UploadLimitDialogFragment) this.target;
                // The positive listener is optional, and the fragment is dismissed whether or not
                // it is set. The value -1 is DialogInterface.BUTTON_POSITIVE, so the listener
                // receives this click as a positive-button press on the fragment.
                DialogInterface.OnClickListener listener = fragment.positiveListener;
                if (listener != null) {
                    listener.onClick(fragment, -1);
                }
                fragment.dismiss();
                break;
            }
            case 10: {
                BackupBottomSheet sheet = (BackupBottomSheet) this.target;
                // accepted is set to true before dismiss, so the flag already holds when the sheet
                // closes. Closing the sheet any other way leaves the flag untouched.
                sheet.accepted = true;
                sheet.dismiss();
                break;
            }
            case 9: {
                ((PremiumPopupView) this.target).listener.onResult("error");
                break;
            }
            case 8: {
                GoPremiumTrialActivity.onVariantCClick((GoPremiumTrialActivity) this.target, view);
                break;
            }
            case 7: {
                GoPremiumActivity.showPopupIfDeviceDontHaveServices((GoPremiumActivity) this.target, view);
                break;
            }
            case 6: {
                ((ImageViewActivity) this.target).finish();
                break;
            }
            case 5: {
                ((ConverterOnboardingFragment) this.target).dismiss();
                break;
            }
            case 4: {
                BackupCardEntry.onCardClick((BackupCardEntry) this.target, view);
                break;
            }
            case 3: {
                UserSettingsDialog dialog = (UserSettingsDialog) this.target;
                // AccountHelper is notified first, then the dialog starts its change-password
                // flow.
                AccountHelper.onChangePasswordRequested();
                dialog.launchChangePasswordFlow();
                break;
            }
            case 2: {
                ((AddPhoneNumberDialog) this.target).validateAndSubmit();
                break;
            }
            case 1: {
                DeviceAuthDialog.C1((DeviceAuthDialog) this.target, view);
                break;
            }
            case 0: {
                WebDialog.a((WebDialog) this.target, view);
                break;
            }
        }
    }
}
