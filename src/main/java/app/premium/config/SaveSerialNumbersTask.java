/*
 * Writes the license manager's license data in the background to a license file on each storage
 * volume found. For each file it creates the folder, deletes the old file and writes a new one
 * with the manager's spare cipher. The task checks for cancellation between steps and stops at
 * once when cancelled, which also skips the completion log.
 */
package app.premium.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import app.concurrent.VoidTask;
import com.fenlerel.registration2.LicenseManager;
import storage.StorageVolumeManager;

public final class SaveSerialNumbersTask extends VoidTask {

    public final LicenseManager registrationManager;

    public SaveSerialNumbersTask(LicenseManager manager) {
        this.registrationManager = manager;
    }

    @Override
    public void doInBackground() {
        String tag = "SerialNumber2";
        String logMsg = "Async save started:" + this;
        LicenseManager.logLicense(tag, logMsg);

        List<String> volumes = StorageVolumeManager.scanVolumes();

        if (isCancelled())
            return;

        for (String volume : volumes) {
            File file = registrationManager.getLicenseFile(volume);

            //noinspection ResultOfMethodCallIgnored
            file.getParentFile().mkdirs();

            if (isCancelled())
                return;

            //noinspection ResultOfMethodCallIgnored
            file.delete();

            if (isCancelled())
                return;

            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);
                registrationManager.writeLicenseStream(os, registrationManager.spareCipher);
                if (isCancelled())
                    return;
            } catch (FileNotFoundException e) {
                // Ignore.
            }
        }
        LicenseManager.logLicense(tag, "Async save completed:" + this);
    }

}
