/*
 * Adapts a Runnable to a dialog button listener: any click runs it, whatever button or dialog
 * fired.
 */
package com.fenlerel.connect.client.ui;

import android.content.DialogInterface;

public final class RunnableClickListener implements DialogInterface.OnClickListener
{
    public final Runnable runnable;

    public RunnableClickListener(Runnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        runnable.run();
    }
}
