/*
 * Contract for a modal progress UI that is shown against an ActivityBinder, fed TaskProgressStatus
 * updates, dismissed or detached, and exposes its handle as a plain Object.
 */
package com.fenlerel.android.ui.modaltaskservice;

import app.actions.DispatchRunnable2;

import androidx.annotation.Nullable;

import app.privovia.ActivityBinder;

public interface PrivoViaUIConnection
{
	public void showDialog(ActivityBinder activityBinder, @Nullable CharSequence trans, @Nullable CharSequence messageText, @Nullable DispatchRunnable2 cancelListener);
	public void updateStatus(TaskProgressStatus status);
	public void dismiss();
	public void detach();
	public Object getHandle();
}
