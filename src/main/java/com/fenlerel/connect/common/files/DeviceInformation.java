/*
 * Immutable pairing of a device type with an optional display name, compared by value. The
 * one-argument constructors fill in the other field: a type alone leaves the name null, and a name
 * alone defaults the type to desktop.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.beans.DeviceType;

import java.util.Arrays;

public final class DeviceInformation {
    private final DeviceType deviceType;
    private final String userFriendlyName;

    public DeviceType deviceType() {
        return this.deviceType;
    }

    @Override public final boolean equals(Object o) {
        // Requires the exact same runtime class, so a subclass instance never equals this one.
        if (o != null && DeviceInformation.class == o.getClass()) {
            DeviceInformation that =  (DeviceInformation)o;
            // Arrays.equals compares the fields pairwise and handles nulls, so two instances with
            // null names are equal when their types match.
            return Arrays.equals(new Object[]{this.deviceType, this.userFriendlyName}, new Object[]{that.deviceType, that.userFriendlyName});
        } else {
            return false;
        }
    }

    @Override public final int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances get equal hash
        // codes.
        return (31 * Arrays.hashCode(new Object[]{this.deviceType, this.userFriendlyName})) + DeviceInformation.class.hashCode();
    }

    @Override public final String toString() {
        Object[] tmpFields = {this.deviceType, this.userFriendlyName};
        // The names are split in the same order as tmpFields and paired with it by index, giving
        // DeviceInformation[deviceType=desktop, userFriendlyName=null] for a name-less desktop.
        String[] fieldNames ="deviceType;userFriendlyName".length() == 0 ? new String[0] : "deviceType;userFriendlyName".split(";");
        StringBuilder builder = new StringBuilder("DeviceInformation[");
        for (int i = 0; i < fieldNames.length; i++) {
            builder.append(fieldNames[i]).append("=").append(tmpFields[i]);
            if (i != fieldNames.length - 1) builder.append(", ");
        }
        return builder.append("]").toString();
    }

    public String userFriendlyName() {
        return this.userFriendlyName;
    }

    public DeviceInformation(DeviceType deviceType) {
        this(deviceType, null);
    }

    public DeviceInformation(String userFriendlyName) {
        this(DeviceType.desktop, userFriendlyName);
    }

    public DeviceInformation(DeviceType deviceType, String userFriendlyName) {
        this.deviceType = deviceType;
        this.userFriendlyName = userFriendlyName;
    }

}
