/*
 * Background job run for DailyPruneService. It prunes the "kesch" folder in both the external and
 * internal cache directories, passes several fixed internal cache folders to deleteIfStale, and
 * stops the service when done.
 */
package cache;

import app.concurrent.VoidTask;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.cache.DailyPruneService;

import java.io.File;

public final class PruneTask extends VoidTask {
	public final DailyPruneService service;


	public PruneTask(DailyPruneService service) {
		this.service = service;
	}

	@Override
	public void doInBackground() {
		File externalCacheFolder = null;
		try {
			// getExternalCacheDir returns null when external storage is unavailable; that folder
			// is then skipped.
			externalCacheFolder = BaseApplication.get().getExternalCacheDir();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (externalCacheFolder != null) {
			DailyPruneService
					.pruneCacheDirs(service, new File(externalCacheFolder, FileCache.FOLDER));
		}

		File internalCacheFolder = null;
		try {
			internalCacheFolder = BaseApplication.get().getCacheDir();
		} catch (Exception ignored) {
		}

		if (internalCacheFolder != null) {
			DailyPruneService.pruneCacheDirs(service, new File(internalCacheFolder, FileCache.FOLDER));
			service.deleteIfStale(new File(internalCacheFolder, "provider_cache"));
			service.deleteIfStale(new File(internalCacheFolder, "zip_cache"));
			service.deleteIfStale(new File(internalCacheFolder, "message_cache"));
			service.deleteIfStale(new File(internalCacheFolder, "rar_cache"));
			service.deleteIfStale(new File(internalCacheFolder, "fc_office_files"));
		}
	}

	@Override
	public void onPostExecute() {
		// Runs after the background work, so the service stops only once pruning has ended.
		service.stopSelf();
	}
}
