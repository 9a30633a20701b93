/*
 * Looks up the newest offline_files row carrying a given upload task id and posts an
 * UpdateUploadTask with that row's status, which may be null, to the main handler for the pending
 * uploads fragment.
 */
package app.offline;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.IoUtils;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.office.offline.PendingUploadsFragment;

/**
 * Reads the stored status of an upload task and posts it to the main thread.
 */
public class TaskStatusRefresher implements Runnable {
	private final PendingUploadsFragment fragment;
	private final int taskId;

	public TaskStatusRefresher(PendingUploadsFragment fragment, int taskId) {
		this.fragment = fragment;
		this.taskId = taskId;
	}

	@Override
	public void run() {
		int requestCode = PendingUploadsFragment.REQUEST_CODE;
		SQLiteDatabase database = OfflineFileDatabase.getInstance().helper.getReadableDatabase();
		String[] args = {String.valueOf(taskId)};
		Cursor cursor = database.query("offline_files", OfflineFileDatabase.columns,
				"taks_id = ?", args,
				null, null, "updated DESC");

		// When no row has this task id, nothing is posted.
		if (cursor.moveToFirst()) {
			String status = cursor.getString(cursor.getColumnIndex("status"));
			IoUtils.closeCursor(cursor);
			BaseApplication.mainHandler.post(new UpdateUploadTask(fragment,taskId, status));
		}
	}
}
