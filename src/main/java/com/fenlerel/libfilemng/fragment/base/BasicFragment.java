/*
 * Base fragment that expects its host activity to be a BasePermissionActivity and gives null-free
 * access to its arguments.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.android.ui.Debug;

import app.core.BasePermissionActivity;

public class BasicFragment extends Fragment
{
@Override
public void onAttach(Context context) {
    super.onAttach(context);
    final FragmentActivity activity = getActivity();
    // This only asserts; with a host of another type, getMainActivity throws a ClassCastException.
    Debug.checkAssert(activity == null || activity instanceof BasePermissionActivity);
}

public final BasePermissionActivity getMainActivity()
{
    return (BasePermissionActivity)getActivity();
}

public final Bundle getSafeArguments()
{
    Bundle arguments = getArguments();
    if (arguments == null)
    {
        // Without arguments the shared empty bundle is returned, so reads get their defaults
        // without a null check.
        arguments = Bundle.EMPTY;
    }
    return arguments;
}
}
