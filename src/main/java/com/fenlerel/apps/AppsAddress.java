/*
 * Builds application URLs by prefixing a caller's path with the apps address from ConfigOverrides,
 * and holds a string resource id.
 */
package com.fenlerel.apps;

import app.connect2.ConfigOverrides;

public class AppsAddress {
    public static String OVERRIDE_ADDRESS;

    static {
        // string resource id
        address_rsc = 2131956780;
    }

    /**
     * Plain concatenation adds no separator, so the path must supply its own leading slash.
     */
    public static String getMsApplicationsContextPath(String path) {
        String address = ConfigOverrides.getAppsAddress();
        return address + path;
    }

    public static final int address_rsc;

}
