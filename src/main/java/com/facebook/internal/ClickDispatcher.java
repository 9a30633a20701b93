package com.facebook.internal;

import android.view.View;

import com.fenlerel.android.ads.AdHelper;
import com.fenlerel.android.ads.AdvertisingApi;
import com.fenlerel.android.ui.UploadFilesBottomActivity;
import com.fenlerel.enums.UploadPickerOption;

/**
 * Click listener that dispatches to the target object, selected by listener type.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int listenerType;
    public final Object target;

    /**
     * Target must be an UploadFilesBottomActivity for type 1; type 2 ignores it. A wrong type fails
     * only on click.
     */
    public ClickDispatcher(Object target, int listenerType) {
        this.listenerType = listenerType;
        this.target = target;
    }

    @Override
    public void onClick(View v)
    {
        switch (this.listenerType) {
            case 1:
                UploadFilesBottomActivity this_ = (UploadFilesBottomActivity)target;
                this_.onUploadOptionSelected(UploadPickerOption.DOCUMENT);
                break;
            case 2:
                // A new banner ad logic is created and loaded on every click.
                AdHelper.createAdLogic(AdvertisingApi.AdType.BANNER).load();
                break;
        }
    }
}
