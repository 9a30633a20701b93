package deviceid;

/**
 * Whether the device id is given by the "forcedDeviceId" flag instead of read from the device.
 */
public final class DeviceIdMode {
    public static boolean isOverridden() {
        return DeviceIds.getOverrideDeviceId(null) != null;
    }
}
