package com.fenlerel.android.ui.qualabex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.TransformationMethod;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.android.billingclient.api.f0_2;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.soldatra.R;
import ui.text.CompoundDrawableTextView;

import java.util.Locale;

public class ToggleButtonWithTooltip extends ToggleButton {

    public Context context;
    public int selectorResourceId = -1;
    public Drawable selectorDrawable; // Needed to keep reference to selector drawable

    public CharSequence tooltipText;
    public boolean textConversionEnabled = false;
    /**
     * Set once onMeasure has tried the line-break conversion; setText clears it for new text so
     * the next measure converts again.
     */
    public boolean textConverted = false;
    /**
     * True only while onMeasure pushes converted text through setText, so that call keeps the
     * tooltip and leaves textConverted set.
     */
    public boolean settingConvertedText = false;

    public int textAlpha = 255;
    public boolean alphaEnabled = false;
    public int minimumWidth;

    /**
     * In two-row mode, true means the top half is the active one; D-pad up sets it and down clears
     * it.
     */
    public boolean firstActionPerformed = true;
    /**
     * When false the top half is never highlighted and the top compound drawable is dimmed.
     */
    public boolean firstActionEnabled = true;
    public boolean dualRow = false;
    public Rect drawingRect = new Rect();
    public Rect scratchRect = new Rect();
    /**
     * Filled by onLayout: a view 100 px tall gives halfHeight 50, topRect rows 0..50 and
     * bottomRect rows 50..100.
     */
    public Rect topRect, bottomRect;
    public int width, halfHeight;
    public Paint separatorPaint;

    @Nullable
    public Drawable premiumBadge;
    public int premiumBadgeWidth;
    public int premiumBadgeHeight;
    /**
     * Badge bounds are recomputed on every onDraw; they are not read anywhere else here.
     */
    public int premiumBadgeLeft;
    public int premiumBadgeTop;
    public int premiumBadgeRight;
    /**
     * Right padding as callers requested it, before setPadding adds the badge allowance;
     * getPaddingRight returns this value.
     */
    public int rightPadding = 0;
    public int drawableWidth;
    public int contentLeft;
    public float density;
    public int iconPadding;

    @Nullable
    public Drawable topDrawable = null;
    public ColorStateList textColorStates;

    public boolean allCaps = false;

    public ToggleButtonWithTooltip(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(displayMetrics);

        CompoundDrawableTextView.applyCompoundDrawables(context, attrs, this);

        // Attributes
        TypedArray tba = context.obtainStyledAttributes(attrs, f0_2.c);
        // The selector resource id defaults to -1 when the attribute is absent; only the drawable
        // read below is installed.
        selectorResourceId = tba.getResourceId(25, -1);
        textConversionEnabled = tba.getBoolean(21, textConversionEnabled);
        Drawable selectorDrawable = tba.getDrawable(16);
        tba.recycle();

        if (selectorDrawable != null)
            setSelectorDrawable(selectorDrawable);

        // This minWidth is what the getMinWidth override reports.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.minWidth});
        minimumWidth = ta.getDimensionPixelSize(0, 0);
        ta.recycle();

        ta = context.obtainStyledAttributes(attrs, f0_2.b);
        allCaps = ta.getBoolean(20, false);
        ta.recycle();
        if (allCaps) {
            setTransformationMethod(new AllCapsTransformationMethod(getContext()));
        }
        density = displayMetrics.density;
        iconPadding = (int) density * 4;
        alphaEnabled = true;
        topRect = new Rect();
        bottomRect = new Rect();
        separatorPaint = new Paint();
        separatorPaint.setDither(true);
        separatorPaint.setStrokeWidth(1);
        separatorPaint.setColor(getResources().getColor(R.color.mstrt_item_separator_color));
        // Captures the inflated right padding, then re-applies padding through the override; with
        // no badge yet it adds nothing.
        rightPadding = super.getPaddingRight();
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        // setDefaultFocusHighlightEnabled exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setDefaultFocusHighlightEnabled(false);
        }

    }

    /**
     * Pushes the current state set (checked, pressed, focused and so on) into the selector before
     * the superclass updates its own drawables, then redraws.
     */
    @Override
    public final void drawableStateChanged() {
        if (selectorDrawable != null)
            selectorDrawable.setState(getDrawableState());

        super.drawableStateChanged();

        invalidate();
    }

    /**
     * Requires a non-null selectorDrawable; draw only calls this inside its null check. Works on
     * scratchRect so topRect and bottomRect keep their layout values.
     */
    public final void drawSelectorInRect(Canvas canvas, Rect rect) {
        scratchRect.set(rect);
        scratchRect.inset(drawingRect.left, drawingRect.top);
        selectorDrawable.setBounds(scratchRect);
        selectorDrawable.draw(canvas);
    }

    /**
     * The selector is painted before super.draw, so it sits under the text and compound drawables.
     */
    @Override
    public final void draw(Canvas canvas) {
        if (selectorDrawable != null) {
            getDrawingRect(drawingRect);
            if (dualRow) {
                // The middle separator line is drawn only while no state highlights either half.
                if (!isChecked() && !isSelected() && !isFocused())
                    canvas.drawLine(drawingRect.left, drawingRect.top + halfHeight,
                            drawingRect.left + width, drawingRect.top + halfHeight, separatorPaint);
                // Checked with the top action enabled highlights both halves.
                if (isChecked() && firstActionEnabled) {
                    drawSelectorInRect(canvas, topRect);
                    drawSelectorInRect(canvas, bottomRect);
                } else {
                    // Otherwise only the active half is highlighted; an active top half that is
                    // disabled gets no highlight at all.
                    if (firstActionPerformed && firstActionEnabled) {
                        drawSelectorInRect(canvas, topRect);
                    } else if (!firstActionPerformed) {
                        drawSelectorInRect(canvas, bottomRect);
                    }
                }
            } else {
                selectorDrawable.setBounds(drawingRect);
                selectorDrawable.draw(canvas);
            }
        }
        super.draw(canvas);
    }

    /**
     * postInvalidate lets this be called off the UI thread; the drawable gets its state on the
     * next drawableStateChanged.
     */
    public void setSelectorDrawable(Drawable drawable) {
        selectorDrawable = drawable;
        postInvalidate();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = bottom - top;
        width = right - left;
        halfHeight = (int) (height * 0.5f);
        topRect.set(0, 0, width, halfHeight);
        bottomRect.set(0, halfHeight, width, height);
    }

    /**
     * Up and down are consumed only when they change the active half; up while the top is already
     * active falls through to the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isFocused()) {
            if (dualRow) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (!firstActionPerformed) {
                            firstActionPerformed = true;
                            invalidate();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (firstActionPerformed) {
                            firstActionPerformed = false;
                            invalidate();
                            return true;
                        }
                        break;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does not invalidate; callers must trigger a redraw for the change to show.
     */
    public void setFirstActionPerformed(boolean firstActionPerformed) {
        this.firstActionPerformed = firstActionPerformed;
    }

    public void setFirstActionEnabled(boolean firstActionEnabled) {
        this.firstActionEnabled = firstActionEnabled;
        if (topDrawable != null)
            topDrawable.setAlpha(firstActionEnabled ? 255 : 76);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        getDrawingRect(drawingRect);
        super.onDraw(canvas);

        if (premiumBadge == null) {
            return;
        }

        // Default badge position: right-aligned, iconPadding in from the right edge.
        premiumBadgeRight = drawingRect.right - iconPadding;
        premiumBadgeLeft = premiumBadgeRight - premiumBadgeWidth;
        if (topDrawable != null) {
            topDrawable.copyBounds(scratchRect);
            drawableWidth = scratchRect.right - scratchRect.left;
            contentLeft = getPaddingLeft();
            // getPaddingRight here returns rightPadding, so the badge allowance is not subtracted.
            // Example: width 200, paddings 10 and 10, drawable 40 wide and badge 20 wide give
            // (200-10-10-40)>>1 = 70, so contentLeft is 10+40+70-10 = 110; a default left of 180
            // minus iconPadding is larger, so the badge moves to 110..130.
            int rightCenter = (drawingRect.right - drawingRect.left - contentLeft - getPaddingRight() - drawableWidth) >> 1;
            contentLeft += drawableWidth + rightCenter - (premiumBadgeWidth >> 1);
            if (premiumBadgeLeft > contentLeft) {
                premiumBadgeLeft = contentLeft;
                premiumBadgeRight = premiumBadgeLeft + premiumBadgeWidth;
            }
            // With a top drawable the badge starts at the top padding; without one it starts
            // iconPadding from the top.
            premiumBadgeTop = getPaddingTop();
        } else {
            premiumBadgeTop = iconPadding;
        }
        premiumBadge.setBounds(premiumBadgeLeft, premiumBadgeTop, premiumBadgeRight, premiumBadgeTop + premiumBadgeHeight);
        premiumBadge.draw(canvas);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Conversion runs at most once per text change: the first measure sizes the original text,
        // and the text is then replaced and measured again so the result fits the new text.
        if (textConverted || !textConversionEnabled)
            return;

        textConverted = true;
        CharSequence oldText = getText();
        if (oldText == null)
            return;

        CharSequence newText = ViewUtils.insertLineBreak(oldText);
        // A null result leaves the text as is, but textConverted stays true, so no retry happens
        // until setText runs again.
        if (newText != null) {
            // super.setText still reaches the final setText override below; the flag keeps it from
            // overwriting the tooltip with the converted text and from clearing textConverted.
            settingConvertedText = true;
            super.setText(newText);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);

        textColorStates = getTextColors();
        if (textColorStates == null)
            return;
        // withAlpha replaces the alpha of every state colour; with textAlpha 255 each colour
        // becomes fully opaque.
        if (alphaEnabled)
            super.setTextColor(textColorStates.withAlpha(textAlpha));
    }

    /**
     * Ignored so the toggle's on/off labels never replace text set through setText.
     */
    @Override
    public void setTextOn(CharSequence textOn) {
        // No-op
    }

    @Override
    public void setTextOff(CharSequence textOff) {
        // No-op
    }

    @Override
    public final void setText(CharSequence text, TextView.BufferType type) {
        if (text != null) {
            int len = text.length();
            if (len != 0) {
                if (text.charAt(len - 1) == '\u25BC')
                    dualRow = true;
            }
        }
        if (!settingConvertedText) {
            setTooltipText(text);
            textConverted = false;
        }
        super.setText(text, type);
        // Null on/off labels stop the toggle from swapping the text when the checked state
        // changes.
        super.setTextOff(null);
        super.setTextOn(null);
        settingConvertedText = false;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);

        textColorStates = getTextColors();
        if (textColorStates == null)
            return;
        if (alphaEnabled)
            super.setTextColor(textColorStates.withAlpha(textAlpha));
    }

    /**
     * Stores the text locally and as content description only; super.setTooltipText is not called.
     */
    @Override
    public void setTooltipText(CharSequence text) {
        tooltipText = text;
        super.setContentDescription(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Clears hover when disabling so the hovered state does not linger in the selector.
        if (!enabled)
            setHovered(false);
    }

    /**
     * Wraps the superclass state and the tooltip in a Bundle; the key strings must match those
     * read in onRestoreInstanceState. On any exception it reports through Debug.assertCause and
     * returns null.
     */
    @Override
    public final Parcelable onSaveInstanceState() {
        try {
            Bundle res = new Bundle();
            res.putParcelable("instanceState", super.onSaveInstanceState());
            res.putCharSequence("toottipText", tooltipText);
            return res;
        } catch (Exception e) {
            Debug.assertCause(e);
            return null;
        }
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Non-Bundle state is passed to the superclass unchanged.
        if (state instanceof Bundle) {
            try {
                Bundle b = (Bundle) state;
                super.onRestoreInstanceState(b.getParcelable("instanceState"));
                tooltipText = b.getCharSequence("toottipText");
            } catch (Exception e) {
                Debug.assertCause(e);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public final String toString() {
        return hashCode() + ": " + getText() + " (" + tooltipText + ")";
    }

    /**
     * Badge size comes from the drawable's intrinsic size.
     */
    public void setPremiumBadge(Drawable premiumBadge) {
        Drawable oldDrawable = this.premiumBadge;

        if (premiumBadge == null) {
            this.premiumBadge = null;
            premiumBadgeWidth = 0;
            premiumBadgeHeight = 0;
        } else {
            this.premiumBadge = premiumBadge;
            premiumBadgeWidth = premiumBadge.getIntrinsicWidth();
            premiumBadgeHeight = this.premiumBadge.getIntrinsicHeight();
        }

        // Padding is re-applied only when the badge goes from absent to present or back, the only
        // case where the allowance changes; swapping one badge for another just waits for the next
        // draw.
        if (oldDrawable == null ^ premiumBadge == null) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            postInvalidate();
        }
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        rightPadding = right;
        // Example: with density 2 and right 8, the superclass gets 8 + 24 = 32 while rightPadding
        // stays 8.
        super.setPadding(left, top, right +
                (premiumBadge != null ? (int) (12 * density) : 0), bottom);
    }

    @Override
    public int getMinWidth() {
        return minimumWidth;
    }

    @Override
    public int getPaddingRight() {
        return rightPadding;
    }

    /**
     * Upper-cases text with the locale captured at construction and, for Spannable input, carries
     * each character's CharacterStyle spans over to the same index of the result.
     */
    public final static class AllCapsTransformationMethod implements TransformationMethod {
        public final Locale locale;

        public AllCapsTransformationMethod(Context context) {
            locale = context.getResources().getConfiguration().locale;
        }

        @Override
        public final CharSequence getTransformation(CharSequence source, View view) {
            if (source instanceof Spannable) {
                Spannable spannableString = (Spannable) source;
                // Styles are collected per character index before upper-casing, then re-attached
                // as single-character spans.
                CharacterStyle[][] characterStyles = new CharacterStyle[spannableString.length()][];
                for (int i = 0; i < spannableString.length(); i++) {
                    characterStyles[i] = spannableString.getSpans(i, i + 1, CharacterStyle.class);
                }

                String upperCase = source.toString().toUpperCase(locale);
                SpannableStringBuilder sb = new SpannableStringBuilder(upperCase);
                for (int i = 0; i < spannableString.length(); i++) {
                    for (CharacterStyle characterStyle : characterStyles[i]) {
                        if (characterStyle == null) {
                            continue;
                        }
                        sb.setSpan(characterStyle, i, i + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                return sb;
            }
            // Non-spannable input comes back as a plain String; null passes through as null.
            return source != null ? source.toString().toUpperCase(locale) : null;
        }

        @Override
        public final void onFocusChanged(View view, CharSequence sourceText, boolean focused,
                                   int direction, Rect previouslyFocusedRect) {
        }
    }

    /**
     * Setting the same background instance again returns early, leaving the current one untouched.
     */
    @Override
    public void setBackground(Drawable background) {
        if (getBackground() == background) {
            return;
        }
        super.setBackground(background);
    }

    /**
     * Returns early when all four drawables are the same instances; otherwise records top for
     * onDraw and setFirstActionEnabled.
     */
    @Override
    public final void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        Drawable[] drawables = getCompoundDrawables();
        if ((drawables[0] == left) && (drawables[1] == top)
                && (drawables[2] == right) && (drawables[3] == bottom)) {
            return;
        }

        super.setCompoundDrawables(left, top, right, bottom);
        topDrawable = top;
    }

    /**
     * Same identity check as setCompoundDrawables, using the relative start and end slots.
     */
    @Override
    public final void setCompoundDrawablesRelative(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        if ((drawables[0] == start) && (drawables[1] == top)
                && (drawables[2] == end) && (drawables[3] == bottom)) {
            return;
        }

        super.setCompoundDrawablesRelative(start, top, end, bottom);
        topDrawable = top;
    }
}
