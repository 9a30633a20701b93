/*
 * Pairs an account with a device. Each value passes through its own type's normalize whenever it
 * is set.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.DeviceProfile;

public class RevisionMetadata {

    private AccountProfile account;
    private DeviceProfile device;

    /**
     * Leaves both fields null without calling normalize.
     */
    public RevisionMetadata() {

    }

    /**
     * Goes through the setters, so constructor values are normalized too.
     */
    public RevisionMetadata(AccountProfile account, DeviceProfile device) {
        setAccount(account);
        setDevice(device);
    }

    public AccountProfile getAccount() {
        return account;
    }

    public DeviceProfile getDevice() {
        return device;
    }

    public void setAccount(AccountProfile account) {
        this.account = AccountProfile.normalize(account);
    }

    public void setDevice(DeviceProfile device) {
        this.device = DeviceProfile.normalize(device);
    }

    @Override
    public String toString() {
        return "RevisionMetadata{" +
                "account=" + account +
                ", device=" + device +
                '}';
    }
}
