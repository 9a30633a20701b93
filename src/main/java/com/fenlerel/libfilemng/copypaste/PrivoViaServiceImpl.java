/*
 * Concrete copy/paste service that gives each task its own notification and cancels dismissible
 * tasks when the user logs out. A login listener is registered on creation, and its logout
 * callback walks the task handles.
 */
package com.fenlerel.libfilemng.copypaste;

import androidx.lifecycle.Lifecycle;

import app.privovia.PrivoViaCallback;
import app.privovia.PrivoViaService;

import com.fenlerel.login.ILogin;
import com.fenlerel.login.LifecycleLoginListener;

import java.util.ArrayList;

public class PrivoViaServiceImpl extends PrivoViaService
{
	@Override
	public final void onCreate()
	{
		super.onCreate();
		// Registers the login callback tied to this service's ON_CREATE event.
		new LifecycleLoginListener(this, Lifecycle.Event.ON_CREATE, lifecycleListener);
	}

	@Override public final int getNotificationId(int taskId)
	{
		// The task id is the notification id, e.g. task 7 uses notification 7.
		return taskId;
	}

	@Override public final void configureNotification()
	{
		// no op
	}

	@Override public final void onTaskResumed()
	{
		// no op
	}

	public final LoginCallback lifecycleListener = new LoginCallback();

	private final class LoginCallback implements ILogin.LoginStateListener
	{
		@Override
		public void onLogout()
		{
			cancelRunningTasks();
		}

		// cancels the running tasks that must not outlive the login session
		public final void cancelRunningTasks()
		{
			PrivoViaService service = PrivoViaServiceImpl.this;
			// Tasks are collected first and removed afterwards, since removeTask changes the tasks
			// the index loop walks.
			ArrayList<PrivoViaCallback> tasksToCancel = new ArrayList<>();
			for (int i = 0; i < service.tasks.size(); i++)
			{
				PrivoViaService.TaskHandle handle = (PrivoViaService.TaskHandle) service.tasks.valueAt(i);
				PrivoViaCallback task = handle.cancelSignal;
				if (task != null && task.isDismissible())
				{
					tasksToCancel.add(handle.cancelSignal);
				}
			}
			if (!tasksToCancel.isEmpty())
			{
				for (PrivoViaCallback task : tasksToCancel)
				{
					task.cancel();
					service.removeTask(task.getId());
				}
			}
		}

		@Override
		public void onLoginStart()
		{
		}

		@Override
		public void onNameChanged(String name)
		{
		}

		@Override
		public void onTokenChanged(String oldToken)
		{
		}

		@Override
		public void onLoginFinish()
		{
		}

		@Override
		public void onLoginCancel()
		{
		}

		@Override
		public void onSessionExpired()
		{
		}
	}
}
