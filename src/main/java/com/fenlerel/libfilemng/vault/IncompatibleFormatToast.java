/*
 * Shows a short toast reading "Incompatible vault format" from the application context; the shared
 * INSTANCE can be posted wherever a Runnable is accepted.
 */
package com.fenlerel.libfilemng.vault;

import android.widget.Toast;

import com.fenlerel.android.BaseApplication;

public final class IncompatibleFormatToast implements Runnable
{
    public static final IncompatibleFormatToast INSTANCE = new IncompatibleFormatToast();

    @Override
    public final void run()
    {
        Toast.makeText(BaseApplication.get(), "Incompatible vault format", Toast.LENGTH_SHORT).show();
    }
}
