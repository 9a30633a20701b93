/*
 * Writes the license in the background to a file on each storage volume, deleting any old copy
 * first. Each write goes through the serial number's writeLicenseStream with its save cipher.
 * Cancellation is checked between steps, and a cancel stops the loop with earlier volumes written
 * and no completion log.
 */
package com.fenlerel.registration2;

import app.concurrent.VoidTask;
import com.fenlerel.util.sdenv.SdEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public final class SaveLicenseFilesTask extends VoidTask {

    public final SerialNumber2 serialNumber;

    public SaveLicenseFilesTask(SerialNumber2 serialNumber) {
        super();
        this.serialNumber = serialNumber;
    }

    @Override
    public final void doInBackground() {
        SerialNumber2 sn = this.serialNumber;
        SerialNumber2.log("Async save started:" + this, null);
        ArrayList<String> roots = SdEnvironment.refreshVolumes();
        File f;
        if (this.isCancelled()) {
            return;
        }
        // save license locations
        for (String root : roots) {
            f = sn.getLicenseFile(root);
            // The mkdirs result is ignored; if the directory cannot be made, FileOutputStream
            // throws FileNotFoundException and that volume is skipped.
            f.getParentFile().mkdirs();

            if (this.isCancelled()) {
                return;
            }

            f.delete();

            if (this.isCancelled()) {
                return;
            }

            try {
                sn.writeLicenseStream(new FileOutputStream(f), sn.saveCipher);
                if (this.isCancelled()) {
                    return;
                }
            } catch (FileNotFoundException ignored) {
            }
        }

        SerialNumber2.log("Async save completed:" + this, null);
    }
}
