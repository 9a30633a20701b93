/*
 * Reads whether a permission, named by a Key constant, is recorded as granted in the
 * PERMISSION_HANDLER_PREFS preferences.
 */
package com.fenlerel;

import app.prefsync.PrefsUtils;

public class RequestPermissionPrefsUtils {
	public static boolean isPermissionGranted(Key permissionKey) {
		// A key that was never stored reads as granted, because the default is true.
		return PrefsUtils.getPrefs("PERMISSION_HANDLER_PREFS").getBoolean(Key.getValue(permissionKey), true);
	}

	public static enum Key {
		OnAppLaunchWriteStorage("OnAppLaunchWriteStorage"),
		InDocumentSpellcheckReadContacts("InDocumentSpellcheckReadContacts"),
		ChatsAddContacts("ChatsAddContacts"),
		Backup("Backup");

		private String _value;

		private Key (String value) {
			_value = value;
		}

		public static String getValue(Key key) {
			return key._value;
		}
	}
}
