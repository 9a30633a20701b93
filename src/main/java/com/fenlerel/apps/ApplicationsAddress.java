/*
 * Builds service URLs by appending a servlet path to the server address from AppConfig, and holds
 * a string resource id and an override field.
 */
package com.fenlerel.apps;

import com.fenlerel.soldatra.R;

import app.connect.login.AppConfig;

public class ApplicationsAddress {
    public static final int address_rsc = R.string.ms_applications_server;
    public static String OVERRIDE_ADDRESS;

    public static String getMsApplicationsContextPath(String servletPath) {
        return AppConfig.getServerAddress() + servletPath;
    }
}
