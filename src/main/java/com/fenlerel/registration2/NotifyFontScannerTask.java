/*
 * In the background, updates the serial number's font state, then calls the static
 * onLicenseChanged of the user font scanner through reflection.
 */
package com.fenlerel.registration2;

import app.concurrent.VoidTask;

import java.lang.reflect.Method;

public final class NotifyFontScannerTask extends VoidTask {

    public final SerialNumber2 serialNumber;

    public NotifyFontScannerTask(SerialNumber2 serialNumber) {
        super();
        this.serialNumber = serialNumber;
    }

    @Override
    public final void doInBackground() {
        this.serialNumber.updateFontState(true);
        // If the class or method is missing, or the call throws, the exception is swallowed and
        // the font state update still stands.
        try {
            Class<?> proxy = Class.forName("com.fenlerel.office.fonts.UserFontScanner");
            Method options = proxy.getMethod("onLicenseChanged", (Class[]) null);
            options.invoke(null, (Object[]) null);
        } catch (Exception ignored) {
        }
    }
}
