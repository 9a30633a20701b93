/*
 * Builds the strip at the start of a TextInputLayout: a checkable start icon followed by a prefix
 * text view, with the icon, tint, description and prefix read once from a TintTypedArray. The
 * strip itself is gone unless the icon is visible or a non-empty prefix is set and not hidden;
 * setStartIconVisible and updateVisibility keep that rule after each change. The prefix's padding
 * copies the edit text's padding and is recomputed on every measure, so it follows the field once
 * an edit text is attached.
 */
package app.ui.textinput;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import app.resources.ResourceHelper;
import app.viewutil.ViewHelper;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;
import com.fenlerel.soldatra.R;

@SuppressLint("ViewConstructor")
public final class StartIconLayout extends LinearLayout {

    @NonNull  public final TextInputLayout          textInputLayout;
    @NonNull  public final CheckableImageButton     startIconView;
    @Nullable public       CharSequence             prefixText;
    @NonNull  public final AppCompatTextView    prefixTextView;
    @Nullable public       ColorStateList    startIconTintList;
    @Nullable public       PorterDuff.Mode   startIconTintMode;
    /**
     * When true the prefix stays gone even with prefixText set; only updateVisibility reads it, so
     * call that after changing this.
     */
    public            boolean hidden;
    /**
     * Stored so setStartIconOnClickListener can pass the current long-click listener to
     * IconHelper; only setStartIconOnLongClickListener writes it.
     */
    public View.OnLongClickListener longClickListener;

    public StartIconLayout(@NonNull TextInputLayout textInputLayout, @NonNull TintTypedArray array) {
        super(textInputLayout.getContext());
        this.textInputLayout = textInputLayout;
        // Starts gone; updateVisibility at the end of the constructor sets the real state.
        setVisibility(GONE);
        setOrientation(HORIZONTAL);
        // Frame-layout params: content width, the parent's full height, pinned to the start edge.
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.START));
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        startIconView =
                (CheckableImageButton)
                        inflater.inflate(R.layout.design_text_input_start_icon, this, false);
        prefixTextView = new AppCompatTextView(getContext());
        // Drop the start icon's end margin when the resource helper asks for it.
        if (ResourceHelper.useCompactIconMargin(getContext())) {
            MarginLayoutParamsCompat.setMarginEnd((ViewGroup.MarginLayoutParams) startIconView.getLayoutParams(), 0);
        }
        // Reset the click listeners of the start icon.
        setStartIconOnClickListener(null);
        setStartIconOnLongClickListener(null);
        // Set up the start icon image.
        if (array.hasValue(62)) {
            startIconTintList = ResourceHelper.getColorStateList(getContext(), array, 62);
        }
        if (array.hasValue(63)) {
            startIconTintMode =
                    ViewHelper.parseTintMode(
                            array.getInt(63, -1), null);
        }
        // The description (60) and checkable flag (59, default true) are applied only when a
        // drawable (61) exists; without one the icon stays gone.
        if (array.hasValue(61)) {
            setStartIconDrawable(array.getDrawable(61));
            if (array.hasValue(60)) {
                setStartIconContentDescription(array.getText(60));
            }
            startIconView.setCheckable(array.getBoolean(59, true));
        }
        // Set up the prefix text view
        prefixTextView.setVisibility(GONE);
        prefixTextView.setId(R.id.textinput_prefix_text);
        prefixTextView.setLayoutParams(
                new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));
        ViewCompat.setAccessibilityLiveRegion(prefixTextView, ViewCompat.ACCESSIBILITY_LIVE_REGION_POLITE);
        TextViewCompat.setTextAppearance(prefixTextView, array.getResourceId(55, 0));

        if (array.hasValue(56)) {
            prefixTextView.setTextColor(array.getColorStateList(56));
        }
        CharSequence prefixText = array.getText(54);
        // An empty prefix is stored as null so updateVisibility treats it like no prefix; the view
        // still gets the raw text.
        this.prefixText = TextUtils.isEmpty(prefixText) ? null : prefixText;
        prefixTextView.setText(prefixText);
        updateVisibility();

        // Icon first, prefix second, so in this horizontal row the prefix follows the icon.
        addView(startIconView);
        addView(prefixTextView);
    }

    public final void setStartIconContentDescription(@Nullable CharSequence contentDescription) {
        // Reference comparison: passing the same object again does nothing.
        if (startIconView.getContentDescription() != contentDescription) {
            startIconView.setContentDescription(contentDescription);
        }
    }

    public final void setStartIconDrawable(@Nullable Drawable startIconDrawable) {
        startIconView.setImageDrawable(startIconDrawable);
        // A non-null drawable gets the tint, shows the icon and refreshes its state; null hides
        // the icon and clears both listeners and the description, so a later drawable starts with
        // no handlers.
        if (startIconDrawable != null) {
            IconHelper.applyIconTint(textInputLayout, startIconView, startIconTintList, startIconTintMode);
            setStartIconVisible(true);
            IconHelper.refreshIconDrawableState(textInputLayout, startIconView, startIconTintList);
        } else {
            setStartIconVisible(false);
            setStartIconOnClickListener(null);
            setStartIconOnLongClickListener(null);
            setStartIconContentDescription(null);
        }
    }

    public final void setStartIconOnClickListener(@Nullable View.OnClickListener startIconOnClickListener) {
        final CheckableImageButton startIconView = this.startIconView;
        final View.OnLongClickListener startIconOnLongClickListener = this.longClickListener;
        startIconView.setOnClickListener(startIconOnClickListener);
        // Passes the stored long-click listener, not the click one, to decide clickability.
        IconHelper.setIconClickable(startIconView, startIconOnLongClickListener);
    }

    public final void setStartIconOnLongClickListener(@Nullable View.OnLongClickListener onLongClickListener) {
        this.longClickListener = onLongClickListener;
        final CheckableImageButton startIconView = this.startIconView;
        startIconView.setOnLongClickListener(onLongClickListener);
        IconHelper.setIconClickable(startIconView, onLongClickListener);
    }

    public final void setStartIconVisible(boolean visible) {
        // Only a real change updates padding and strip visibility; repeated calls with the same
        // value do nothing.
        if (startIconView.getVisibility() == VISIBLE != visible) {
            startIconView.setVisibility(visible ? VISIBLE : GONE);
            updatePrefixPadding();
            updateVisibility();
        }
    }

    /**
     * Does nothing while textInputLayout has no edit text.
     */
    public final void updatePrefixPadding() {
        TextView editText = textInputLayout.getEditText();
        if (editText == null) {
            return;
        }
        // Without a visible start icon the prefix takes over the text's start padding.
        final boolean isSWVisible = startIconView.getVisibility() == VISIBLE;
        // Example: edit text start padding 16px with the icon gone gives the prefix 16px; with the
        // icon visible the prefix gets 0. End padding is always the fixed dimension.
        final int startPadding = !isSWVisible ? ViewCompat.getPaddingStart(editText) : 0;
        final Resources res = getContext().getResources();
        final int padding = res.getDimensionPixelSize(R.dimen.material_input_text_to_prefix_suffix_padding);
        // Top and bottom copy the edit text's compound padding, so the prefix sits at the same
        // height as the input text.
        final int topPadding = editText.getCompoundPaddingTop();
        final int endPadding = padding;
        final int bottomPadding = editText.getCompoundPaddingBottom();
        ViewCompat.setPaddingRelative(prefixTextView, startPadding, topPadding, endPadding, bottomPadding);
    }

    public final void updateVisibility() {
        // Example: prefixText "kg", hidden false, icon gone gives prefix and strip VISIBLE;
        // prefixText null with the icon gone makes both GONE.
        final int prefixVisibility = prefixText != null && !hidden ? VISIBLE : GONE;
        final boolean isGone = startIconView.getVisibility() != VISIBLE && prefixVisibility != VISIBLE;
        setVisibility((isGone) ? GONE : VISIBLE);
        prefixTextView.setVisibility(prefixVisibility);
        textInputLayout.v();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed after each measure, since the edit text may be attached or change its padding
        // after construction.
        updatePrefixPadding();
    }
}
