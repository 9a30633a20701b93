package app.convert;

import android.net.Uri;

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

        // Resolve the entry from the URI once and cache it on the activity.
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
        // The entry could not be resolved from the URI.
        if (self.sourceEntry == null) {
            self.runOnUiThread(new androidx.constraintlayout.helper.widget.a_2(this, 5));
        } else {
            self.setTitleText(self.sourceEntry.getName());
            Uri existingFile = this.result;
            // An existing converted file is offered first; conversion starts only when none was
            // found.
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
