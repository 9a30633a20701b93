/*
 * Shared dialog button handler: CANCEL_ACTION (type 0) cancels the dialog, while DISMISS_ACTION
 * and any other type dismiss it.
 */
package com.fenlerel.files;

import android.content.DialogInterface;

public final class DialogButtonAction implements android.content.DialogInterface.OnClickListener
{
	public static final DialogButtonAction CANCEL_ACTION = new DialogButtonAction(0);
	public static final DialogButtonAction DISMISS_ACTION = new DialogButtonAction(1);

	public final int actionType;

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch (actionType)
		{
			case 0:
				// cancel also fires the dialog's cancel listener before dismissing, which plain
				// dismiss does not.
				dialog.cancel();
				break;
			default:
				dialog.dismiss();
		}
	}

	public DialogButtonAction(int action)
	{
		actionType = action;
	}
}
