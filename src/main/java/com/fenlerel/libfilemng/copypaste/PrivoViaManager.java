/*
 * Runs file operations (paste, cut, delete, bin restore, archive extract, compress) as tasks in a
 * bound PrivoViaService and passes their results back to a listener. Each entry point builds a
 * FolderAndEntriesSafOp subclass and calls requestAccess on the host PendingOpFragment. The op's
 * processEntries gets this manager back as the fragment's host data, stores a task in pendingTask
 * and calls setShowProgress(true). That binds to PrivoViaServiceImpl if needed, and resumeTask
 * then registers the task with the service, starts it and may open the progress activity. With no
 * pending task, resumeTask instead reattaches this manager to the task whose id is in the activity
 * intent, and onPasteFinished shows any error before forwarding the result to the current
 * listener.
 */
package com.fenlerel.libfilemng.copypaste;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.UriArrHolder;
import com.fenlerel.android.UriHolder;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.android.ui.modaltaskservice.TaskServiceBinder;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.dialog.DeleteConfirmationDialog;
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;
import com.fenlerel.libfilemng.safpermrequest.SafRequestOp;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.login.AccountChangedDialogListener;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.rate_dialog.CountedAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.accounts.FileClipboard;
import app.files2.ArchiveExtractTask;
import app.files2.NoOpShowListener;
import app.filebrowser.actions.PendingOpFragment;
import app.filemng.saf.SafFiles;
import app.privovia.PrivoViaCallback;
import app.privovia.PrivoViaService;
import app.task.BinRestoreTask;
import app.task.CompressRequest;
import app.task.CompressTask;
import app.task.DeleteTask;
import app.task.UriBatch;
import app.util2.AppUtils;
import app.util2.DialogUtils;
import crashreport.ErrorDialogs;
import filesource.FileEntry;
import app.upload.PasteCallbacks;

/**
 * Allows managing one progress dialog and the associated copy/paste operation. Nothing gets leaked
 * even if an Activity A that created an PrivoViaManager M gets destroyed (device rotation/config
 * change or other reasons) and then its newly created counterpart A' creates a new copy/paste
 * via A' and its associated M'. The running task is then reattached to A' (see {@link #resumeTask()}).
 */
public final class PrivoViaManager implements
        ServiceConnection,
        PasteResultListener, CompressTask.ActivityProvider
{
	/**
	 * This controller is just a non-const global variable but controlled via interface so that
	 * any uncontrollable global/static mechanism is limited and unified to this single very location
	 * and this all the global/static usage
	 */
	public static TaskController controller = TaskController.NO_OP;

	/**
	 * Returns the PrivoViaManager that the fragment holds as its host data. The cast throws if
	 * the host data is some other type.
	 */
	public static PrivoViaManager fromActivity(PendingOpFragment opActivity)
	{
		Object data = opActivity.getHostData();
		Debug.checkAssert(data instanceof PrivoViaManager);
		return (PrivoViaManager) data;
	}

	public PrivoViaManager()
	{
		// With no activity nothing is bound here; binding waits until setShowProgress runs, and
		// the listener stays null.
		this(null, null, null);
	}

	public PrivoViaManager(AppCompatActivity activity,
	                        PendingOpFragment opActivity,
	                        @Nullable PasteResultListener listener)
	{
		this.activity = activity;
		this.opActivity = opActivity;
		// A null listener leaves the field unchanged, so an earlier listener is not cleared.
		if (listener != null)
		{
			this.listener = listener;
		}

		// Binding at construction needs an activity as context; the later bind() also works from
		// the application context.
		if (activity != null)
		{
			bind();
		}
	}

	/**
	 * Read by resumeTask(): when false, the service is started without opening
	 * PrivoViaProgressActivity.
	 */
	public boolean showProgress = true; // the state we should reach
	/**
	 * Set by setBackground and passed to setTaskSuspended when resumeTask reattaches to a running
	 * task.
	 */
	public boolean detached; // depends on whether app was in background or not
	/**
	 * True as soon as bind() is called, before onServiceConnected, so service can still be null
	 * while this is true.
	 */
	public boolean bound;
	/**
	 * When false, resumeTask adds the "no-hide" extra to the progress activity intent.
	 */
	public boolean keepVisible = true;

	//this is temp variable so we can attach another result listener if needed
	public PasteResultListener listener;

	/**
	 * Null until onServiceConnected and reset by unbind and onServiceDisconnected.
	 */
	public PrivoViaService service;
	/**
	 * Registered with the binder for a task id in notifyTask; nothing is registered while it is
	 * null.
	 */
	public TaskServiceBinder.TaskProgressListener taskToken;
	public TaskServiceBinder binder;
	public AppCompatActivity activity;
	public PendingOpFragment opActivity;
	/**
	 * Set by an op's processEntries and cleared by resumeTask only after the service has started,
	 * so a failed start keeps it for the next attempt.
	 */
	public PrivoViaCallback pendingTask;

	public void pasteFromClipboard(@NonNull PasteArgs params, PasteResultListener listener)
	{
		SharedPreferences sharedPreferences = BaseApplication.get().getSharedPreferences("fileBroserClipboard", Context.MODE_PRIVATE);
		// Without a "0" entry the method returns before storing the listener, so the listener is
		// never told anything.
		if (!sharedPreferences.contains("0"))
		{
			// no items in the clipboard
			return;
		}
		this.listener = listener;
		// The clipboard's base URI replaces whatever base the caller set.
		params.base.uri = FileClipboard.getBaseUri();
		UriArrHolder items = params.filesToPaste;

		List<Uri> myCopyOfList = new ArrayList<Uri>();

		// Every String value except the "base_uri" key becomes an item URI; other value types are
		// skipped, and the order follows the map's iteration, not the numeric keys.
		Iterator<? extends Map.Entry<String, ?>> itr = BaseApplication.get().getSharedPreferences("fileBroserClipboard", Context.MODE_PRIVATE).getAll().entrySet().iterator();
		//get the elements from prefs cleanly
		while (itr.hasNext())
		{
			Map.Entry<String, ?> entry = itr.next();
			String key = entry.getKey();
			Object rec = entry.getValue();
			//the stored items are of type string
			if (!key.equals("base_uri") && rec instanceof String)
			{
				myCopyOfList.add(Uri.parse((String) rec));
			}
		}
		// Replaces any items the caller put in filesToPaste with this fresh list.
		items.arr = myCopyOfList;

		params.isCut = FileClipboard.isCut();
		params.hasDir = FileClipboard.hasDirectories();
		// PasteOp.processEntries is what turns these args into a PasteTask on this manager.
		PasteOp op = new PasteOp(params);
		op.requestAccess(opActivity);
	}

	public void paste(@NonNull PasteArgs params, PasteResultListener listener)
	{
		// Only one task may be queued at a time.
		Debug.checkAssert(pendingTask == null);
		this.listener = listener;
		PasteOp op = new PasteOp(params);
		op.requestAccess(opActivity);
	}

	public void cutAndPaste(Uri[] uris, Uri folderUri, Uri targetFolderUri, PasteResultListener listener, @Nullable String shareAfterSaveAccess, @Nullable PasteCallbacks onPasted, boolean hasDir)
	{
		// The items go through the clipboard so pasteFromClipboard can read them back; silent, so
		// no toast is shown.
		storeClipboard(false, R.plurals.number_cut_items, uris, folderUri, true, hasDir);
		PasteArgs args = new PasteArgs();
		args.targetFolder.uri = targetFolderUri;
		args.customTitle = null;
		args.customPrepareMsg = 0;
		args.shareAfterSaveAccess = shareAfterSaveAccess;
		args.callbacks = onPasted;
		pasteFromClipboard(args, listener);
		// The clipboard is cleared after pasteFromClipboard has copied its items into a new list
		// held by args.
		FileClipboard.clear();
	}

	public void cutAndPasteNoShare(Uri[] uris, Uri folderUri, Uri targetFolderUri, PasteResultListener listener, boolean hasDir)
	{
		cutAndPaste(uris, folderUri, targetFolderUri, listener, null, null, hasDir);
	}

	public void cutAndPasteDirect(Uri[] uris, Uri folderUri, Uri targetFolderUri, PasteResultListener listener, boolean hasDir)
	{
		// Unlike cutAndPaste, this stores the cut flag as true and leaves the clipboard filled
		// afterwards.
		storeClipboard(true, R.plurals.number_cut_items, uris, folderUri, true, hasDir);
		PasteArgs args = new PasteArgs();
		args.targetFolder.uri = targetFolderUri;
		pasteFromClipboard(args, listener);
	}

	public void storeClipboard(boolean cut, int numberCutItems, Uri[] uris, Uri folderUri, boolean silent, boolean hasDir)
	{
		// A new FileClipboard is saved over the previous contents; an empty uris array leaves
		// items null.
		FileClipboard clipboard = new FileClipboard();
		for (Uri uri : uris)
		{
			if (clipboard.items == null)
				clipboard.items = new ArrayList<>();
			clipboard.items.add(uri);
		}
		clipboard.cut = cut;
		clipboard.baseUri = folderUri;
		clipboard.hasDirs = hasDir;
		clipboard.save();

		if (silent)
			return;

		// Non-silent calls need an activity; the count fills both the plural choice and the text,
		// e.g. 3 URIs give getQuantityString(res, 3, 3).
		Toast.makeText(activity, activity.getResources().getQuantityString(numberCutItems, uris.length, uris.length), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns false at the first entry that needs confirmation, is in the vault, belongs to an
	 * analyzer op, or supports direct delete but cannot be deleted now. Entries without
	 * direct-delete support are collected, and if any remain, controller.onRefused runs once and
	 * false is returned. An empty array returns true.
	 */
	public static boolean canDeleteDirectly(PrivoViaManager manager, FileEntry[] entriesToDelete, DeleteOp deleteOp)
	{
		ArrayList<FileEntry> entriesCantDelete = new ArrayList<>();
		for (FileEntry fileToDelete : entriesToDelete)
		{
			if (fileToDelete.requiresDeleteConfirmation())
				return false;

			Uri msCloudUri = fileToDelete.getUri();

			if (VaultUtils.isVaultUri(msCloudUri) || DeleteOp.isAnalyzerOp(deleteOp))
			{
				return false;
			}
			if (fileToDelete.supportsDirectDelete())
			{
				if (!fileToDelete.canDeleteNow())
					return false;
			}
			else
			{
				entriesCantDelete.add(fileToDelete);
			}
		}
		if (entriesCantDelete.isEmpty())
		{
			return true;
		} else
		{
			controller.onRefused();
			return false;
		}
	}

	public void delete(FileEntry[] entriesToDelete, Uri folderUri, boolean maybeTrash, PasteResultListener listener)
	{
		deleteEntries(entriesToDelete, folderUri, maybeTrash, listener, null, false);
	}

	public void deleteEntries(FileEntry[] entriesToDelete, Uri folderUri, boolean maybeTrash, PasteResultListener listener, @Nullable String opStartAnalyticsSrc, boolean isAnalyzer)
	{
		// An empty array returns before the listener is stored.
		if (!Debug.checkAssert(entriesToDelete.length > 0))
		{
			return;
		}

		this.listener = listener;

		// Passing this lets the op's cancel path reach the listener.
		DeleteOp deleteOp = new DeleteOp(entriesToDelete, folderUri, maybeTrash,
				this, opStartAnalyticsSrc, isAnalyzer);
		deleteOp.requestAccess(opActivity);
	}

	public void cut(Uri[] uris, Uri folderUri)
	{
		CutOp cutOp = new CutOp(uris, folderUri, true, false);
		cutOp.requestAccess(opActivity);
	}

	public void restore(Collection<FileEntry> entriesToDelete, Uri folderUri, PasteResultListener listener)
	{
		this.listener = listener;
		RestoreOp restoreOp = new RestoreOp(entriesToDelete, folderUri);
		restoreOp.requestAccess(opActivity);

		// Counted when the restore is requested, whatever its outcome.
		CountedAction.RESTORE_FROM_BIN.increment();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// Any other binder type is unbound right away.
		if (service instanceof TaskServiceBinder)
		{
			binder = (TaskServiceBinder) service;
			// The binder exposes the service instance itself.
			this.service = binder.manager;

			resumeTask();
		} else
		{
			unbind();
		}
	}

	public void resumeTask()
	{
		// is this the very first task launch/resume
		if (pendingTask != null)
		{
			PrivoViaService service = this.service;
			int taskId = pendingTask.getId();
			// The handle is stored under the task id so a later reattach can find it with
			// tasks.get.
			PrivoViaService.TaskHandle handle = service.new TaskHandle(taskId, service, pendingTask, this);
			service.tasks.append(taskId, handle);
			Intent intent = new Intent(service, service.getClass());
			intent.putExtra("taskId", taskId);
			boolean on = DebugFlags.PRIVOVIA_MANAGER_LOGS.on;
			// If the start fails, neither progress nor attach happens and pendingTask is kept.
			boolean started = AppUtils.tryStartService(intent);
			if (started && showProgress)
			{
				Intent progressIntent = new Intent(service, PrivoViaProgressActivity.class);
				progressIntent.putExtra("serviceClassName", service.getClass().getName());
				progressIntent.putExtra("taskId", taskId);
				if (!keepVisible)
				{
					progressIntent.putExtra("no-hide", true);
				}
				// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
				// so that flag is set only there.
				if (activity != null)
				{
					activity.startActivity(progressIntent);
				} else
				{
					progressIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					BaseApplication.get().startActivity(progressIntent);
				}
			}
			if (started)
			{
				pendingTask.attachToActivity(this.service, activity);
				notifyTask(taskId);
				pendingTask = null;
			}
		// this is config change case
		} else
		{
			// Requires a non-null activity; without a "taskId" extra the id is -1, the lookup
			// finds nothing and the manager unbinds.
			int taskId = activity.getIntent().getIntExtra("taskId", -1);
			PrivoViaService service = this.service;
			AppCompatActivity activity = this.activity;
			// reattach listener to pending task
			boolean contains;
			Object taskObject = service.tasks.get(taskId);
			if (taskObject == null)
			{
				contains = false;
			} else
			{
				PrivoViaService.TaskHandle handle = (PrivoViaService.TaskHandle) taskObject;
				// Payload and activity are swapped under the handle's monitor, and notifyAll wakes
				// any thread waiting on that monitor so it sees the new values.
				synchronized (handle)
				{
					PrivoViaCallback task = handle.cancelSignal;
					if (task != null)
					{
						task.getActivity();
						handle.payload = this;
						handle.activity = activity;
						handle.notifyAll();
					}
				}
				contains = true;
			}
			if (contains)
			{
				notifyTask(taskId);
				// The task's suspended state follows detached as set by showTask or hideTask.
				this.service.setTaskSuspended(taskId, detached);
			} else
			{
				unbind();
			}
		}
	}

	public void notifyTask(int taskId)
	{
		// Needs both a token and a binder; otherwise no listener is registered.
		if (taskToken != null && binder != null)
		{
			binder.registerListener(taskToken, taskId);
		}
	}

	public void setShowProgress(boolean showProgress)
	{
		this.showProgress = showProgress;
		// If bound but not yet connected, nothing happens here; onServiceConnected calls
		// resumeTask once the service arrives.
		if (bound)
		{
			if (service != null)
			{
				resumeTask();
			}
		} else
		{
			bind();
		}
	}

	public void showTask()
	{
		boolean on = DebugFlags.PRIVOVIA_MANAGER_LOGS.on;
		setBackground(true);
	}

	public void hideTask()
	{
		boolean on = DebugFlags.PRIVOVIA_MANAGER_LOGS.on;
		setBackground(false);
	}

	@Override
	public Activity getActivity()
	{
		return activity;
	}

	public void setBackground(boolean background)
	{
		// Stored so a later reattach in resumeTask applies the same state even when no service is
		// connected now.
		detached = background;
		// Needs an activity; with no "taskId" extra the id is -1.
		int taskId = activity.getIntent().getIntExtra("taskId", -1);
		PrivoViaService service = this.service;
		if (service != null)
			service.setTaskSuspended(taskId, background);
	}

	public void bind()
	{
		// Falls back to the application context when no activity is held.
		Context _context = (activity != null) ? activity : BaseApplication.get();
		Intent intent = new Intent(_context, PrivoViaServiceImpl.class);
		// BIND_AUTO_CREATE creates the service if it is not running yet.
		_context.bindService(intent, this, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
		bound = true;
	}

	public void unbind()
	{
		// Repeated calls do nothing after the first.
		if (!bound)
		{
			return;
		}
		activity.unbindService(this);
		bound = false;
		service = null;
	}

	public void release()
	{
		boolean logsOn = DebugFlags.PRIVOVIA_MANAGER_LOGS.on;
		// Cleared first so results arriving during detach are not forwarded.
		listener = null;
		PrivoViaService service = this.service;
		if (service != null)
		{
			AppCompatActivity activity = this.activity;
			// Every task handle in the service is detached from this manager's activity before
			// unbinding.
			for (int i = 0; i < service.tasks.size(); ++i)
			{
				PrivoViaService.TaskHandle task = (PrivoViaService.TaskHandle) service.tasks.valueAt(i);
				service.detachActivity(task, activity);
			}
		}
		if (bound)
			unbind();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Only the service is cleared; bound stays true, so setShowProgress will not call bind
		// again.
		service = null;
	}

	@Override
	public void onPasteFinished(OpType type, OpResult result, List<FileEntry> files,
	                            @Nullable PasteArgs pasteArgs, Throwable throwable)
	{
		if (DebugFlags.PRIVOVIA_MANAGER_LOGS.on)
		{
			Objects.toString(type);
			Objects.toString(result);
		}
		if (throwable != null)
		{
			// The error dialog is shown before forwarding, and the listener still receives the
			// throwable.
			ErrorDialogs.showError(activity, throwable, null);
		}

		if (listener != null)
		{
			listener.onPasteFinished(type, result, files, pasteArgs, throwable);
		}
	}

	/**
	 * Hooks behind the static controller; DeleteOp treats a negative title or message id as "use
	 * the default".
	 */
	public interface TaskController
	{
		void onRefused();

		int getTitleRes(FileEntry[] entriesToDelete);

		int getMessageRes(FileEntry[] entriesToDelete);

		int getFlags();

		/**
		 * Title of the notification of a restore from the bin.
		 */
		default int notificationTitleId()
		{
			return R.string.restore_notification_title;
		}

		/**
		 * Shared default whose methods all return -1 or do nothing, so the built-in delete strings
		 * are used.
		 */
		TaskController NO_OP = new NoOpController();

		final class NoOpController implements TaskController
		{
			@Override
			public void onRefused()
			{
			}

			@Override
			public int getTitleRes(FileEntry[] entriesToDelete)
			{
				return -1;
			}

			@Override
			public int getMessageRes(FileEntry[] entriesToDelete)
			{
				return -1;
			}

			@Override
			public int getFlags()
			{
				return -1;
			}
		}
	}

	public enum OpType
	{
		Paste,
		DeleteToBin,
		Compress,
		BinRestore,
		PermanentDelete,
		EmptyBin
	}

	public enum OpResult
	{
		Success,
		Failure,
		Cancelled,
	}

	// ====================== ops ========================

	@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
	public static class DeleteOp extends FolderAndEntriesSafOp
	{
		private static final long serialVersionUID = 2994713321292372008L;

		/**
		 * Passed to DeleteTask.setDeleteToBin when the delete starts.
		 */
		private boolean maybeTrash;

		/**
		 * Not serialized, so a restored op has a null manager; onCancelled checks for that.
		 */
		public transient PrivoViaManager manager;

		@Nullable
		private final String opStartAnalyticsSrc;

		/**
		 * Makes canDeleteDirectly return false for every entry of this op.
		 */
		private boolean isAnalyzer;

		public DeleteOp(FileEntry[] entriesToDelete, Uri folderUri, boolean maybeTrash,
		                PrivoViaManager manager, String opStartAnalyticsSrc, boolean isAnalyzer)
		{
			folder.uri = folderUri;
			this.maybeTrash = maybeTrash;
			entries = entriesToDelete;
			this.manager = manager;
			this.opStartAnalyticsSrc = opStartAnalyticsSrc;
			this.isAnalyzer = isAnalyzer;
		}

		@Override
		public final void processEntries(PendingOpFragment opActivity)
		{
			if (maybeTrash)
			{
				Uri folderUri = folder.uri;
			}

			// A negative id from the controller falls back to the plain delete title.
			int titleId = controller.getTitleRes(entries);
			if (titleId < 0)
				titleId = R.string.delete;

			int dialogMsgId = controller.getMessageRes(entries);
			String filename;
			// One entry shows its name with a folder or file message, chosen by whether it is in
			// the cloud; several entries get one generic message and no name.
			if (entries.length == 1)
			{
				filename = entries[0].getName();
				if (dialogMsgId < 0)
				{
					filename = entries[0].getName();
					boolean isInMsCloud = UriOps.isMsCloudUri(entries[0].getUri());
					if (entries[0].isDirectory())
					{
						//if is cloud item
						if (isInMsCloud)
						{
							//ask use if can delete from soldatra
							dialogMsgId = R.string.delete_folder_from_soldatra_dialog_title;
						} else
						{
							dialogMsgId = R.string.delete_folder_permanently_dialog_msg;
						}
					} else
					{
						//if is cloud item
						if (isInMsCloud)
						{
							//ask use if can delete from soldatra
							dialogMsgId = R.string.delete_file_from_soldatra_dialog_title;
						} else
						{
							dialogMsgId = R.string.delete_permanently_dialog_msg;
						}
					}
				}
			} else
			{
				if (dialogMsgId < 0)
					dialogMsgId = R.string.delete_multiple_files_permanently_dialog_msg;
				filename = null;
			}

			final PendingOpFragment host = opActivity;
			DeleteConfirmationDialog.ConfirmListener listener = new DeleteConfirmationDialog.ConfirmListener()
			{
				@Override
				public void onConfirmed()
				{
					//if we have BrivaRia already displayed in activity
					if (host instanceof FileBrowserActivity)
					{
						Fragment currentFragment = host.getCurrentFragment();
						if (currentFragment instanceof BrivaRia)
						{
							//call dismiss directly on fragment
							((BrivaRia) currentFragment).dismissDialog();
						}
					}
					"srf".equals(DeleteOp.this.folder.uri.getScheme());
					DeleteOp deleteOp = DeleteOp.this;
					// canDeleteDirectly is evaluated at confirmation time, so controller.onRefused
					// can fire from here.
					startDelete(deleteOp, host, canDeleteDirectly(deleteOp.manager, deleteOp.entries, deleteOp), getAnalyticsSrc(DeleteOp.this));
				}

				@Override
				public void onCancelled()
				{
					// Cancelling reports DeleteToBin as Cancelled with null files, args and
					// throwable.
					if (manager != null)
					{
						PasteResultListener listener = manager.listener;
						if (null != listener)
							listener.onPasteFinished(OpType.DeleteToBin, OpResult.Cancelled, null, null, null);
					}
				}
			};

			// The cloud flag comes from the first entry only.
			boolean isInMsCloud = UriOps.isMsCloudUri(entries[0].getUri());
			int count = entries.length;
			AlertDialog.Builder builder = new AlertDialog.Builder(opActivity);
			Dialog dialog = DeleteConfirmationDialog.createDialog(builder,
					new DeleteConfirmationDialog(builder.getContext(), listener, filename, dialogMsgId, isInMsCloud, count), titleId);
			// entries not needing a confirmation are deleted right away
			if (!entries[0].requiresDeleteConfirmation())
			{
				listener.onConfirmed();
				return;
			}
			// The same listener handles both show and dismiss of the dialog.
			AccountChangedDialogListener accountListener = new AccountChangedDialogListener(opActivity, NoOpShowListener.INSTANCE);
			dialog.setOnShowListener(accountListener);
			dialog.setOnDismissListener(accountListener);
			DialogUtils.showDialog(dialog);
		}

		public static void startDelete(DeleteOp deleteOp, PendingOpFragment host, boolean maybeDirect, String analyticsSrc)
		{
			// The analytics event is sent only when a source string was given.
			if (analyticsSrc != null)
			{
				AnalyticsEvent analyticsEvent = Analytics.createEvent("analyzer_freeup_space_from_card");
				analyticsEvent.putParam("freeup_space_from", analyticsSrc);
				analyticsEvent.sendMsEvent();
			}

			DeleteTask task = new DeleteTask();
			Uri baseUri = deleteOp.folder.uri;
			FileEntry[] entries = deleteOp.entries;
			task.entries = entries;
			// maybeTrash sends the entries to the bin; the bin's own delete removes them for good.
			task.setDeleteToBin(deleteOp.maybeTrash);
			ArrayList<Uri> uris = new ArrayList<>();
			for (FileEntry entry : entries)
			{
				uris.add(entry.getUri());
			}
			task.state = new UriBatch();
			for (Uri uri : uris)
			{
				task.state.uris.add(uri);
			}
			baseUri.toString();
			UriBatch state = task.state;
			// DeleteTask counts the done entries in total and keeps the count to do in position:
			// 5 entries start at 0 of 5.
			state.total = 0;
			state.position = task.entries.length;
			// The host's manager takes the task; setShowProgress then binds or resumes it.
			PrivoViaManager manager = fromActivity(host);
			manager.pendingTask = task;
			manager.setShowProgress(true);
		}

		public static boolean isAnalyzerOp(DeleteOp op)
		{
			return op.isAnalyzer;
		}

		public static String getAnalyticsSrc(DeleteOp deleteOp)
		{
			return deleteOp.opStartAnalyticsSrc;
		}
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
	public static class PasteOp extends FolderAndEntriesSafOp
	{
		private static final long serialVersionUID = -5432314340948171736L;

		public PasteOp(PasteArgs args)
		{
			folder.uri = args.targetFolder.uri;
			this.args = args;
		}

		private final PasteArgs args;

		/**
		 * Reports the number of URIs to paste, or 0 when the list is null.
		 */
		@Override
		public final int getStatus()
		{
			//entries not used.
			List<Uri> arr = args.filesToPaste.arr;
			if (arr != null)
				return arr.size();
			return 0;
		}

		@Override
		public final void processEntries(PendingOpFragment opActivity)
		{
			PrivoViaManager manager = fromActivity(opActivity);
			// folder.uri is written back into args so the task uses the op's folder value at
			// processing time, not the one captured at construction.
			args.targetFolder.uri = folder.uri;
			manager.pendingTask = new PasteTask(args);
			manager.setShowProgress(true);
		}
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
	public static class ExtractOp extends FolderAndEntriesSafOp
	{
		private final UriHolder archive = new UriHolder();

		public ExtractOp(Uri archive, Uri toExtract)
		{
			this.folder.uri = toExtract;
			this.archive.uri = archive;
		}

		@Override
		public final void processEntries(PendingOpFragment opActivity)
		{
			PrivoViaManager manager = fromActivity(opActivity);
			// The archive URI is the source and folder.uri the extraction target.
			manager.pendingTask = new ArchiveExtractTask(archive.uri, folder.uri);
			manager.setShowProgress(true);
		}
	}

	public static class RestoreOp extends FolderAndEntriesSafOp
	{
		public RestoreOp(Collection<FileEntry> entries, Uri targetFolderUri)
		{
			folder.uri = targetFolderUri;
			this.entries = entries.toArray(new FileEntry[0]);
		}

		@Override
		public final void processEntries(PendingOpFragment opActivity)
		{
			// Builds the restore task like DeleteTask: 3 entries start at total 0 and position 3.
			BinRestoreTask task = new BinRestoreTask();
			FileEntry[] entries = this.entries;
			task.state = new UriBatch();
			task.getEntriesToRestore().addAll(Arrays.asList(entries));
			for (FileEntry entry : entries)
			{
				task.state.uris.add(entry.getUri());
			}
			UriBatch state = task.state;
			state.total = 0;
			state.position = entries.length;

			PrivoViaManager manager = fromActivity(opActivity);
			manager.pendingTask = task;
			manager.setShowProgress(true);
		}
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
	public static class CutOp extends FolderAndEntriesSafOp
	{

		private static final long serialVersionUID = -4960721062747055405L;
		private final UriArrHolder _entries = new UriArrHolder();
		private boolean silent;
		private boolean hasDir;

		public CutOp(Uri[] selectedEntries, Uri fromFolderUri, boolean silent, boolean hasDir)
		{
			_entries.arr = Arrays.asList(selectedEntries);
			folder.uri = fromFolderUri;
			this.silent = silent;
			this.hasDir = hasDir;
		}

		@Override
		public final void processEntries(PendingOpFragment opActivity)
		{
			ArrayList<Uri> uris1 = new ArrayList<Uri>();
			for (Uri uri : _entries.arr)
			{
				// Each URI must be either unprotected or convertible; convertible ones are
				// replaced by their SAF form and dropped when conversion gives null, e.g. 3 URIs
				// with one failed conversion leave 2 to cut.
				SafStatus status = SafFiles.resolveWriteStatus(uri, opActivity);
				Debug.checkAssertWith(status == SafStatus.CONVERSION_NEEDED || status == SafStatus.NOT_PROTECTED, "" + status);
				if (status.equals(SafStatus.CONVERSION_NEEDED))
				{
					Uri safUri = SafRequestOp.toSafUri(uri);
					if (safUri == null)
						continue;
					uris1.add(safUri);
				} else
				{
					uris1.add(uri);
				}
			}

			Uri[] itemsToCut = new Uri[uris1.size()];
			itemsToCut = uris1.toArray(itemsToCut);

			//now store the content in clipboard
			PrivoViaManager.fromActivity(opActivity).
					storeClipboard(true, R.plurals.number_cut_items, itemsToCut, folderUriModified ?
							FileEntry.ROOT_URI : folder.uri, silent, hasDir);
		}

		@Override
		public final int getStatus()
		{
			//entries not used.
			List<Uri> arr = _entries.arr;
			if (arr != null)
				return arr.size();
			return 0;
		}
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
	public static class CompressOp extends FolderAndEntriesSafOp
	{
		private static final long serialVersionUID = 2994713321292372008L;

		private String _archiveName;

		public CompressOp(FileEntry[] entriesToCompress, Uri compressFolderUri, String archiveName)
		{
			folder.uri = compressFolderUri;
			entries = entriesToCompress;
			_archiveName = archiveName;
		}

		@Override
		public final void processEntries(PendingOpFragment opActivity)
		{
			CompressTask task = new CompressTask();
			Uri folderUri = folder.uri;
			String archiveName = _archiveName;
			FileEntry[] entries = this.entries;
			task.entries = entries;
			task.params = new CompressRequest();
			for (FileEntry entry : entries)
			{
				// Each entry is queued by its URI string, but the progress counts one archive: 0
				// of 1.
				task.params.pendingNames.add(entry.getUri().toString());
			}
			CompressRequest request = task.params;
			request.targetUri = folderUri;
			request.fileName = archiveName;
			request.processedCount = 0;
			request.totalCount = 1;
			PrivoViaManager manager = fromActivity(opActivity);
			manager.pendingTask = task;
			manager.setShowProgress(true);
		}

	}
}
