/*
 * Runs an MS Connect feature query in the background for the fixed account list and hands the
 * answer to a SerialNumber2.MsConnectCallback. The four fields are set once in the constructor and
 * read only in doInBackground.
 */
package com.fenlerel.registration2;

import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.login.ILogin;
import app.concurrent.VoidTask;

import java.util.ArrayList;

public final class MsConnectCheckTask extends VoidTask {
    public final SerialNumber2 number;
    public final ILogin.PaymentOperator login;
    public final SerialNumber2.LicenseOptions options;
    public final SerialNumber2.ReloadRunnable next;

    public MsConnectCheckTask(SerialNumber2 number, ILogin.PaymentOperator login, SerialNumber2.LicenseOptions options, SerialNumber2.ReloadRunnable next) {
        this.number = number;
        this.login = login;
        this.options = options;
        this.next = next;
    }

    @Override
    public final void doInBackground() {
        ArrayList accounts = SerialNumber2.buildAccountList(number, false);
        PremiumType type = PremiumType.MS_CONNECT;
        SerialNumber2.ReloadRunnable reload = next;
        SerialNumber2 number = this.number;
        SerialNumber2.LicenseOptions options = this.options;
        // Checks the MS_CONNECT type with updateLastCheck true, so a premium answer stamps
        // lastCheckTime; next runs after the result is applied, and login must be a
        // ConnectManager.
        SerialNumber2.MsConnectCallback callback = number.new MsConnectCallback(type, null, true, options, reload, null);
        ((ConnectManager) this.login).getBulkFeatures(accounts, callback, false);
    }
}
