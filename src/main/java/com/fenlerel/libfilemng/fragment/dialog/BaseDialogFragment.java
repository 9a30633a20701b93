/*
 * Gives dialog fragments one way to reach their host. findListener looks for a callback type on
 * the parent fragment first and then on the activity. onDismiss forwards to any host that
 * implements OnDismissListener. The two show helpers use whatever tag the subclass returns from
 * getDialogTag.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.android.ui.Debug;

public abstract class BaseDialogFragment extends DialogFragment
{
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // The lookup is optional here, so a host without a dismiss listener is a normal case.
        DialogInterface.OnDismissListener dismissListener = findListener(DialogInterface.OnDismissListener.class, true);
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }

    @Override
    public void onStart()
    {
        try
        {
            super.onStart();
        }
        catch (Throwable e)
        {
            // Any throwable from super.onStart is passed to Debug.assertCause and is not rethrown
            // from here.
            Debug.assertCause(e);
        }
    }

    /**
     * When both the parent fragment and the activity implement the type, the parent wins. When
     * neither does, the optional flag goes to Debug.checkAssert and null is returned, so a caller
     * passing false can still receive null.
     */
    public final <T> T findListener(Class<? extends T> listenerClass, boolean optional)
    {
        final Fragment parent = getParentFragment();
        if (listenerClass.isInstance(parent))
            return (T) parent;

        final FragmentActivity activity = getActivity();
        if (listenerClass.isInstance(activity))
            return (T) activity;

        Debug.checkAssert(optional);
        return null;
    }

    /**
     * A null tag by default; subclasses override this to supply a fixed tag.
     */
    public String getDialogTag()
    {
        return null;  // default tag
    }

    public final void showInActivity(AppCompatActivity activity)
    {
        show(activity.getSupportFragmentManager(), getDialogTag());
    }

    public final void showInFragment(Fragment parent)
    {
        show(parent.getChildFragmentManager(), getDialogTag());
    }
}
