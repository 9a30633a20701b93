/*
 * A dismiss listener whose callback does nothing; FileChecksum sets it on its corrupted-file
 * dialog.
 */
package com.fenlerel.util.net;

import android.content.DialogInterface;

public final class EmptyDismissListener
        implements DialogInterface.OnDismissListener
{
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
	}
}
