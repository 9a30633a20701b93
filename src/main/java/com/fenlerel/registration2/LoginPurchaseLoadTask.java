/*
 * In the background, collects the serial number's feature names and asks the connect manager for
 * all of them in one bulk request. The reply goes to an MS_CONNECT callback bound to the same
 * serial number.
 */
package com.fenlerel.registration2;

import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.login.ILogin;
import app.concurrent.VoidTask;

import callbacks.FeaturesCallback;

import java.util.ArrayList;

public final class LoginPurchaseLoadTask extends VoidTask {

    public final SerialNumber2 serialNumber;
    public final ILogin.LoginOperator loginOperator;

    public LoginPurchaseLoadTask(SerialNumber2 serialNumber, ILogin.LoginOperator loginOperator) {
        super();
        this.serialNumber = serialNumber;
        this.loginOperator = loginOperator;
    }

    @Override
    public final void doInBackground() {
        SerialNumber2 sn = this.serialNumber;
        ArrayList<String> featureNames = SerialNumber2.collectFeatureNames(sn, false);

        // The callback is an inner instance of sn; the login operator is then cast to
        // ConnectManager, so any other operator type throws ClassCastException.
        SerialNumber2.MsConnectCallback callback = sn.new MsConnectCallback(PremiumType.MS_CONNECT, null, false, null, (new FeaturesCallback(2)), null);
        ((ConnectManager) this.loginOperator).getBulkFeatures(featureNames, callback, false);
    }
}
