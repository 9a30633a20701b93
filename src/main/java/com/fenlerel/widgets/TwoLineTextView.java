/*
 * Displays text that, at most once per setText, is reformatted after the view first gets a
 * positive measured width: ViewUtils.insertLineBreak rewrites it, and when firstLineOnly is set
 * the text before and after the first line separator is each ellipsized to fit the width. The
 * reformatted text is applied through the base setText so that the raw text and the measured flag
 * survive, and the view is then measured again.
 */
package com.fenlerel.widgets;

import com.fenlerel.soldatra.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.fenlerel.android.ui.ViewUtils;

import ui.text.CompoundDrawableTextView;

public class TwoLineTextView extends CompoundDrawableTextView {

    public CharSequence text;
    public boolean firstLineOnly = false;
    public boolean measured;

    public TwoLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TwoLineTextView);
        // Reads the first attribute of the TwoLineTextView styleable, defaulting to false.
        firstLineOnly = a.getBoolean(0, false);
        a.recycle();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reformatting needs a real width, runs once until setText resets measured, and does
        // nothing while no text has been set.
        if (getMeasuredWidth() > 0 && !measured && text != null) {
            measured = true;
            CharSequence textToSet = ViewUtils.insertLineBreak(text);
            // Falls back to the raw text when insertLineBreak returns null.
            if (textToSet == null)
                textToSet = text;

            if (firstLineOnly) {
                String newLine = System.getProperty("line.separator");
                // Only the first separator splits the text; any later separators stay inside the
                // second part.
                int pos = TextUtils.indexOf(textToSet, newLine, 0);
                int width = getMeasuredWidth();

                // Example: a width of 300, minus 16 of compound padding (the padding plus any
                // drawables) and a 10-pixel ellipsis, leaves 274 per line.
                width -= getCompoundPaddingLeft();
                width -= getCompoundPaddingRight();

                String ellipsis = "\u2026";
                float ellipsisWidth = getPaint().measureText(ellipsis);
                // One ellipsis width is reserved on top of the padding before ellipsizing.
                width -= ellipsisWidth;

                if (pos == -1) {
                    textToSet = TextUtils.ellipsize(textToSet, getPaint(), width, TextUtils.TruncateAt.END);
                } else {
                    CharSequence firstPart = textToSet.subSequence(0, pos);
                    // Skipping pos + 1 drops exactly one character, which matches a
                    // single-character separator such as a newline.
                    CharSequence secondPart = textToSet.subSequence(pos + 1, textToSet.length());
                    firstPart = TextUtils.ellipsize(firstPart, getPaint(), width, TextUtils.TruncateAt.END);
                    secondPart = TextUtils.ellipsize(secondPart, getPaint(), width, TextUtils.TruncateAt.END);
                    textToSet = TextUtils.concat(firstPart, newLine, secondPart);
                }
            }

            // Calling super.setText bypasses the override below, so the raw text and the measured
            // flag are kept and this block does not run again; the second measure then uses the
            // new text.
            super.setText(textToSet, BufferType.NORMAL);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public final void setText(CharSequence text, BufferType type) {
        this.text = text;
        // Clearing measured makes the next onMeasure reformat the new text.
        measured = false;
        super.setText(text, type);
    }

}
