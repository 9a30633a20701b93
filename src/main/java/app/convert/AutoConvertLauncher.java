/*
 * Starts an automatic conversion of an opened file in ConverterActivity unless a conversion is
 * already running, in which case it only shows a toast. The source type, target and file uri go in
 * as intent extras.
 */
package app.convert;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterPhase;
import com.fenlerel.fc_common.converter.ConverterService;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.soldatra.R;

import app.filebrowser.actions.FileOpener;

import filesource.FileEntry;

public final class AutoConvertLauncher implements FileOpener.OpenListener {
	
	@Override
	public final void onOpen(final Activity context, final FileEntry fileEntry, final Uri uri, final String convertedFileTarget) {
		// Any phase other than IDLE blocks a second conversion.
		if (ConverterService.snapshotState().phase != ConverterPhase.IDLE) {
			BaseApplication.showShortToast(R.string.fc_convert_files_error_in_progress);
			return;
		}
		
		final Intent intent = new Intent(BaseApplication.get(), ConverterActivity.class);
		
		intent.putExtra("for_auto_conversion", true);
		intent.putExtra("srcType", fileEntry.getMimeTypeName());
		intent.putExtra("converted_file_target", convertedFileTarget);
		// An explicit uri wins over the entry's own uri; the chosen one is sent both as a Uri
		// extra and as a string under the file browser key.
		Uri autoConvertfileUri = uri == null ? fileEntry.getUri() : uri;
		intent.putExtra("autoConvertFileUri", autoConvertfileUri);
		intent.putExtra(FileBrowserActivity.CONVERTED_FILE_URI_KEY,autoConvertfileUri.toString());
		context.startActivity(intent);
	}

}
