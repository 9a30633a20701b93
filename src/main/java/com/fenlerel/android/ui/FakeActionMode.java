/*
 * An ActionMode that the system never shows. On construction it builds a MenuBuilder and runs the
 * callback's create and prepare steps against it, and finish later runs the callback's destroy
 * step. Title, custom view, inflater and menu are kept in plain fields, while subtitle and
 * invalidate do nothing.
 */
package com.fenlerel.android.ui;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

public final class FakeActionMode extends ActionMode {
    public ActionMode.Callback callback;
    public String title;
    public View customView;
    public MenuInflater menuInflater;
    public MenuBuilder menu;

    public FakeActionMode(View v, ActionMode.Callback callback) {
        title = "";
        customView = null;
        menuInflater = null;
        menu = null;
        this.callback = callback;
        // With a null view only the defaults are set, so getMenu and getMenuInflater return null
        // and the callback is never asked to create the mode.
        if (v != null) {
            Context context = v.getContext();
            // The inflater is taken only when the view's context is itself an Activity; any other
            // context leaves it null.
            if (context != null && context instanceof Activity) {
                menuInflater = ViewUtils.findActivity(context).getMenuInflater();
            }
            // Any throwable from the callback is swallowed, so a failing create or prepare still
            // yields a constructed mode, possibly with a partly filled menu.
            try {
                if (callback != null) {
                    menu = new MenuBuilder(v.getContext());
                    callback.onCreateActionMode(this, menu);
                    callback.onPrepareActionMode(this, menu);
                }
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public final void finish() {
        if (callback != null) {
            try {
                // Nothing guards against repeated calls, so each finish reaches
                // onDestroyActionMode again, and its errors are swallowed.
                callback.onDestroyActionMode(this);
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public final CharSequence getTitle() {
        return title;
    }

    @Override
    public final void setTitle(CharSequence title) {
        // Concatenating with an empty string stores a null title as the text "null" rather than as
        // null.
        this.title = "" + title;
    }

    @Override
    public final CharSequence getSubtitle() {
        return null;
    }

    @Override
    public final void setSubtitle(int resId) {
        // stub
    }

    @Override
    public final void setSubtitle(CharSequence subtitle) {
        // stub
    }

    @Override
    public final void invalidate() {
        // stub
    }

    @Override
    public final void setTitle(int resId) {
        // The resource id is not resolved; the title is just cleared.
        title = "";
    }

    @Override
    public final View getCustomView() {
        return customView;
    }

    @Override
    public final void setCustomView(View view) {
        customView = view;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        return menuInflater;
    }

    @Override
    public final Menu getMenu() {
        return menu;
    }
}
