package app.premium;

import android.content.ComponentName;
import android.view.View;

import com.fenlerel.files.MdPreferencesDialogFragment;
import com.fenlerel.files.uploadlimit.UploadLimitDialogFragment;
import com.fenlerel.libfilemng.fragment.dialog.installMD.MdPromoDialog;
import com.fenlerel.office.ui.BottomDorbeNixActivity;
import com.fenlerel.share.ShareOptionsPickerFragment;

/**
 * One listener class for several screens. type decides which class target is cast to on click: 0
 * PricingPlansView, 1 MdPreferencesDialogFragment, 2 UploadLimitDialogFragment, 3 MdPromoDialog, 4
 * BottomDorbeNixActivity, any other value ShareOptionsPickerFragment. A mismatched pair throws
 * ClassCastException on click.
 */
public final
class ClickHandler implements View.OnClickListener {

    public final int type;
    public final Object target;

    public ClickHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch(type) {
            case 0:
                PricingPlansView plansView = (PricingPlansView) target;

                plansView.callback.showToast("error");
                break;
            case 1:
                MdPreferencesDialogFragment preferencesDialog = (MdPreferencesDialogFragment) this.target;

                preferencesDialog.popBackStackOrDismiss();
                break;
            case 2:
                UploadLimitDialogFragment uploadLimitDialog = (UploadLimitDialogFragment) this.target;

                // -2 is DialogInterface.BUTTON_NEGATIVE.
                uploadLimitDialog.onClick(uploadLimitDialog, -2);
                break;
            case 3:
                MdPromoDialog promoDialog = (MdPromoDialog) this.target;
                // Set before dismiss(), so the flag is already true for anything that runs during
                // dismissal.
                promoDialog.state.dismissed = true;
                promoDialog.dismiss();
                break;
            case 4:
                BottomDorbeNixActivity shareActivity = (BottomDorbeNixActivity) this.target;

                shareActivity.proceedWith(new com.facebook.appevents.cloudbridge.b_2(shareActivity, 6), new ComponentName("clipboard", "clipboard"));
                break;
            default:
                ShareOptionsPickerFragment optionsFragment = (ShareOptionsPickerFragment) this.target;
                optionsFragment.shareViaClipboard();

        }

     }

}
