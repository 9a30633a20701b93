/*
 * Background load step of ConverterActivity. doInBackground resolves the source entry from the
 * activity's source URI when it is not yet set, stores it back on the activity, and looks for an
 * earlier converted copy named after the owner name plus the target extension. onPostExecute then
 * closes the converter with a file-not-found toast, asks about the existing file, or starts the
 * conversion.
 */
package app.convert;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import app.concurrent.VoidTask;
import com.fenlerel.fc_common.converter.ConverterActivity;

import filesource.FileEntry;

public final class ConverterLoadTask extends VoidTask {

    public final ConverterActivity activity;
    public Uri result;

    @Override
    public void doInBackground() {
        ConverterActivity self = this.activity;
        FileEntry entry = self.sourceEntry;

        if (entry == null) {
            entry = ConverterActivity.entryFromUri(self.sourceUri);
            self.sourceEntry = entry;
        }

        if (entry != null) {
            // Look for an already converted file with the target extension
            this.result = ConverterActivity.findConvertedFileUri(this.activity, entry.getOwnerName() + "." + this.activity.convertedFileTarget, null);
        }
    }

    @Override
    public void onPostExecute() {
        ConverterActivity self = this.activity;
        if (self.sourceEntry == null) {
            // As when the format list cannot load its source: a file-not-found message, then the
            // converter closes.
            self.runOnUiThread(() -> {
                Toast.makeText(BaseApplication.get(), self.getString(R.string.file_not_found,
                        TextUtils.isEmpty(self.convertedFileName) ? "" : self.convertedFileName), Toast.LENGTH_SHORT).show();
                self.finish();
            });
        } else {
            self.setTitleText(self.sourceEntry.getName());
            Uri existingFile = this.result;
            if (existingFile != null) {
                ConverterActivity.showFileExistsDialog(this.activity, existingFile, this.activity.parentDir);
            } else {
                this.activity.startConversion();
            }
        }
    }

    public ConverterLoadTask(ConverterActivity activity) {

        this.activity = activity;
    }
}
