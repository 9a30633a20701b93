/*
 * Offline fallback banner image that reloads its height and artwork from resources on every
 * configuration change.
 */
package com.fenlerel.android.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlerel.soldatra.R;

import app.util2.DialogUtils;

public class OfflineBanner extends ImageView {
    public OfflineBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Height and drawable are reloaded so resource variants for the new configuration take
        // effect. Layout params must already be set or the height assignment throws.
        int h = getResources().getDimensionPixelSize(R.dimen.native_ad_height);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = h;
        setLayoutParams(layoutParams);

        Drawable d = DialogUtils.getDrawable(getContext(), R.drawable.ad_banner);
        setImageDrawable(d);

        invalidate();
    }
}
