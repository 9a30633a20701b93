/*
 * Edit text that hides the soft keyboard when it loses focus or when the Done action is pressed.
 * It also records every text watcher added through it, so clearTextWatchers can detach them all at
 * once. The watcher list is created on the first add and reset to null after clearing, and
 * removing a watcher updates both the list and the view.
 */
package com.fenlerel.libfilemng.fragment;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

public class LocalSearchEditText extends AppCompatEditText
{
    /**
     * Kept to look up the input method service in both listeners.
     */
    public Context context;

    public LocalSearchEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public final void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    InputMethodManager imm =
                            (InputMethodManager) LocalSearchEditText.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            }
        });
        setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Returning false for any other action leaves it to the default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    InputMethodManager imm =
                            (InputMethodManager) LocalSearchEditText.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Null until the first addTextChangedListener call and again after clearTextWatchers.
     */
    public ArrayList<TextWatcher> textWatchers = null;

    public final void clearTextWatchers()
    {
        if (textWatchers != null)
        {
            for (TextWatcher tw : textWatchers)
            {
                // Calls the superclass directly; the overridden remove would change the list being
                // iterated and throw ConcurrentModificationException.
                super.removeTextChangedListener(tw);
            }
            textWatchers.clear();
            textWatchers = null;
        }
    }

    @Override
    public final void addTextChangedListener(TextWatcher watcher)
    {
        if (textWatchers == null)
        {
            textWatchers = new ArrayList<>();
        }

        // A watcher added twice is stored twice; removeTextChangedListener drops only the first
        // match from the list.
        textWatchers.add(watcher);

        super.addTextChangedListener(watcher);
    }

    @Override
    public final void removeTextChangedListener(TextWatcher watcher)
    {
        if (textWatchers != null)
        {
            int i = textWatchers.indexOf(watcher);

            if (i >= 0)
            {
                textWatchers.remove(i);
            }
        }

        // Always forwarded to the view, even for watchers the list never tracked.
        super.removeTextChangedListener(watcher);
    }
}
