/*
 * Single-line text field that tells its listener about a submission. This happens when the
 * keyboard's Done or Search action fires, or when a hardware Enter key is pressed down.
 */
package com.fenlerel.connect.client.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class EditTextField extends EditText
{
    public interface OnSubmitListener
    {
        void onSubmit();
    }

    public OnSubmitListener listener;

    public EditTextField(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setSingleLine(true);
        // The Done action gives the keyboard a submit key that the handler below recognizes.
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(new EditorActionHandler());
    }

    public void setListener(OnSubmitListener listener)
    {
        this.listener = listener;
    }

    public final class EditorActionHandler implements OnEditorActionListener
    {
        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
        {
            // && binds tighter than ||, so the key-event check applies only to the Enter case.
            // Search or Done alone are enough, and an Enter key-up event is ignored.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            {
                getText().toString();
                // The listener must be set before the user submits; a null listener throws
                // NullPointerException here.
                listener.onSubmit();
            }
            // Returning false leaves the action unconsumed, so the system's default handling still
            // runs.
            return false;
        }
    }
}
