/*
 * Appends a path to the configured server address, and holds the string resource id for the
 * applications server.
 */
package com.fenlerel.apps;

import com.fenlerel.soldatra.R;

import app.auth.AppSettings;

public class AccountListenerHub {
   public static final int address_rsc;
   public static String OVERRIDE_ADDRESS;

   static {
      address_rsc = R.string.ms_applications_server;
   }

   public static String getMsApplicationsContextPath(String path) {
      return AppSettings.getServerAddress() + path;
   }
}
