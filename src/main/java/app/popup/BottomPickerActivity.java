/*
 * Shows subclass content in a popup container that slides in from the bottom on creation and
 * slides out before the activity closes. The setContentView overrides put any later layout into
 * that container, so the container must be assigned in onCreate before a subclass sets its
 * content. Back and the cancel button both go through dismissPicker. It sets a cancelled result
 * carrying the launching intent, then the slide-out animation ends by calling close, which
 * subclasses may override.
 */
package app.popup;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenlerel.android.ui.ModeClickListener;
import com.fenlerel.soldatra.R;

import app.config.CallbackAdapter;
import app.filebrowser.actions.PendingOpFragment;
import app.prefs.AccountReceiverFactory;
import views.OneShotClickHandler;

public class BottomPickerActivity extends PendingOpFragment implements OneShotClickHandler {

    public static final int DEFAULT_EXTRA = 0;

    public final void dismissPicker()
    {
        setCancelResult();
        animateOut();
    }

    /**
     * Does nothing when no view has this id. Otherwise the width comes from the layout_width of
     * the maxWidth480 style. When that attribute is absent, the MATCH_PARENT default is used. When
     * its value is not a dimension, the call throws and the catch also falls back to MATCH_PARENT.
     */
    public final void applyDefaultWidth(int resid)
    {
        View v = findViewById(resid);
        if (v == null) {
            return;
        }

        TypedArray ar = obtainStyledAttributes(R.style.maxWidth480, new int[]{android.R.attr.layout_width});
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        try {
            layoutParams.width = ar.getDimensionPixelSize(0, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        v.setLayoutParams(layoutParams);
        ar.recycle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Calls the base version directly, because this class's own setContentView would inflate
        // into popupContainer, which is still null at this point.
        super.setContentView(R.layout.fab_bottom_picker_abs_layout);
        Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.fly_in_bottom);
        popupContainer = findViewById(R.id.fab_bottom_popup_container);
        popupContainer.startAnimation(zoomIn);
        // cancelListener is set by its field initializer when the object is constructed, so it is
        // already non-null here.
        findViewById(R.id.fab_bottom_popup_cancel).setOnClickListener(cancelListener);

        AccountReceiverFactory.ofIntentReceiver(this, new CallbackAdapter(this, 7));
    }

    public void close()
    {
        finish();
    }

    public void setCancelResult()
    {
        setResult(Activity.RESULT_CANCELED, getIntent());
    }

    public final void animateOut()
    {
        Animation aniOut = AnimationUtils.loadAnimation(this, R.anim.fly_out_bottom);
        aniOut.setAnimationListener(new FinishOnAnimationEnd(this));
        popupContainer.startAnimation(aniOut);
    }

    @Override
    public void onBackPressed() {
        dismissPicker();
    }

    @Override
    public final void onPause() {
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fade_in, R.anim.hold);
    }

    public ModeClickListener cancelListener = new ModeClickListener(this, 3);

    /**
     * The cancel button closes the picker.
     */
    @Override
    public void onClicked() {
        dismissPicker();
    }

    public ViewGroup popupContainer;

    @Override
    public final void setContentView(int layoutResID)
    {
        LayoutInflater.from(this).inflate(layoutResID, popupContainer, true);
    }

    @Override
    public void setContentView(View view)
    {
        popupContainer.addView(view);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params)
    {
        popupContainer.addView(view, params);
    }
}
