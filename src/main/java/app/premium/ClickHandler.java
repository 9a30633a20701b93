package app.premium;

import android.view.View;

import com.fenlerel.files.MdPreferencesDialogFragment;
import com.fenlerel.files.uploadlimit.UploadLimitDialogFragment;
import com.fenlerel.share.ShareOptionsPickerFragment;

/**
 * One listener class for several screens. type decides which class target is cast to on click: 0
 * PricingPlansView, 1 MdPreferencesDialogFragment, 2 UploadLimitDialogFragment, any other value
 * ShareOptionsPickerFragment. A mismatched pair throws ClassCastException on click.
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
            default:
                ShareOptionsPickerFragment optionsFragment = (ShareOptionsPickerFragment) this.target;
                optionsFragment.shareViaClipboard();

        }

     }

}
