/*
 * Password field with an end icon that toggles between masked and plain text. The field registers
 * itself as its own touch and focus listener, and its overridden setters only store the caller's
 * listeners, which it then calls. Touches on the icon strip are consumed, and other touches go to
 * the caller's listener. setTextVisible swaps the transformation and the icon together and puts
 * the cursor back afterwards.
 */
package com.fenlerel.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.fenlerel.soldatra.R;

import app.util2.DialogUtils;

public class PasswordEditText extends TextInputEditText implements View.OnTouchListener, View.OnFocusChangeListener, TextChangeWatcher.TextChangeListener {
    public View.OnFocusChangeListener userFocusListener;
    public View.OnTouchListener userTouchListener;
    public boolean textVisible;
    public Drawable iconHidden;
    public Drawable iconVisible;

    public PasswordEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // ic_visibility is shown while the text is plain, and ic_visibility_off while it is
        // masked.
        iconHidden = DialogUtils.getDrawable(null, R.drawable.ic_visibility);
        iconVisible = DialogUtils.getDrawable(null, R.drawable.ic_visibility_off);

        iconHidden.setColorFilter(
        ContextCompat.getColor(getContext(), R.color.ms_inputBoxStrokeColor)
                , PorterDuff.Mode.SRC_ATOP);
        iconVisible.setColorFilter(
        ContextCompat.getColor(getContext(), R.color.ms_inputBoxStrokeColor),
        PorterDuff.Mode.SRC_ATOP);

        setTextVisible(false);

        // super is needed because this class's own setters only store into the user fields and
        // would never install the listener.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextChangeWatcher(this, this));
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if (userFocusListener != null)
            userFocusListener.onFocusChange(v, hasFocus);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Only x is tested, and any height counts. Index 2 is the right drawable. With a width of
        // 400, right padding of 16 and a 24-pixel icon, a hit means x > 360.
        boolean isDrawableClicked = getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - getEndDrawable().getIntrinsicWidth();

        if (isDrawableClicked) {
            // The field toggles on ACTION_UP but consumes every event in the strip, so neither
            // EditText's own handling nor the caller's listener sees them.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setTextVisible(!textVisible);
            }

            return true;
        } else if (userTouchListener != null) {
            return userTouchListener.onTouch(v, event);
        }

        return false;
    }

    public void setTextVisible(final boolean isTextVisible) {
        textVisible = isTextVisible;
        // The end position is saved before swapping so the caret returns there afterwards.
        int selectionEnd = getSelectionEnd();

        if (textVisible) {
            setTransformationMethod(new PlainTransformation());
            setCompoundDrawablesWithIntrinsicBounds(null, null, iconHidden, null);
        } else {
            setTransformationMethod(new PasswordTransformationMethod());
            setCompoundDrawablesWithIntrinsicBounds(null, null, iconVisible, null);
        }

        setSelection(selectionEnd);
    }

    private Drawable getEndDrawable() {
        return getCompoundDrawables()[2];
    }

    public Drawable getIconHidden() {
        return iconHidden;
    }

    public Drawable getIconVisible() {
        return iconVisible;
    }

    @Override
    public void setOnFocusChangeListener(final View.OnFocusChangeListener l) {
        userFocusListener = l;
    }

    @Override
    public void setOnTouchListener(final OnTouchListener l) {
        userTouchListener = l;
    }

    /**
     * Returns the text as typed, with no masking.
     */
    public static final class PlainTransformation implements TransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return source;
        }

        @Override
        public void onFocusChanged(View view, CharSequence charSequence, boolean b, int i, Rect rect) {
        }
    }
}
