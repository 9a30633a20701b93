/*
 * Runnable that resets the shared static LicenseManager.userLoggedIn flag to false when it runs.
 */
package com.fenlerel.registration2;

public final class ClearLoggedInFlag implements Runnable {
    public ClearLoggedInFlag() {
    }

    @Override
    public final void run() {
        LicenseManager.userLoggedIn = false;
    }
}
