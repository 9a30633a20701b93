package reporting;

import app.tagmanager.TagManager;

/**
 * The switch for reporting device data (AnonUtils.reportDeviceData): the remote flag
 * "EnableDeviceReporting", on by default like the other tracking switches.
 */
public final class DeviceReporting {

    public static boolean isEnabled() {
        return TagManager.getBoolean("EnableDeviceReporting", true);
    }
}
