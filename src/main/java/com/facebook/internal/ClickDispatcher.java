package com.facebook.internal;

import android.view.View;

import com.fenlerel.android.ads.AdHelper;
import com.fenlerel.android.ads.AdvertisingApi;
import com.fenlerel.android.ui.UploadFilesBottomActivity;
import com.fenlerel.enums.UploadPickerOption;
import com.fenlerel.office.rate_popup.RateDialog;

/**
 * Click listener that dispatches to the target object, selected by listener type.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int listenerType;
    public final Object target;

    /**
     * Target must be a WebDialog for type 0, an UploadFilesBottomActivity for 1, and a RateDialog
     * for 3 and above. Type 2 ignores it. A wrong type fails only on click.
     */
    public ClickDispatcher(Object target, int listenerType) {
        this.listenerType = listenerType;
        this.target = target;
    }

    @Override
    public void onClick(View v)
    {
        switch (this.listenerType) {
            case 0:
                WebDialog.a((WebDialog) target, v);
                break;
            case 1:
                UploadFilesBottomActivity this_ = (UploadFilesBottomActivity)target;
                this_.onUploadOptionSelected(UploadPickerOption.DOCUMENT);
                break;
            case 2:
                // A new banner ad logic is created and loaded on every click.
                AdHelper.createAdLogic(AdvertisingApi.AdType.BANNER).load();
                break;
            default:
                RateDialog this_2 = ((RateDialog)target);
                this_2.onRateClicked();
                break;
        }
    }
}
