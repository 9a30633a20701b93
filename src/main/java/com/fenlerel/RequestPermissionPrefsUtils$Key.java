/*
 * Four keys, each holding a string identical to its constant's name, which the static getValue
 * returns for a given key.
 */
package com.fenlerel;

public enum RequestPermissionPrefsUtils$Key {
    OnAppLaunchWriteStorage("OnAppLaunchWriteStorage"),
    InDocumentSpellcheckReadContacts("InDocumentSpellcheckReadContacts"),
    ChatsAddContacts("ChatsAddContacts"),
    Backup("Backup");

    private String _value;

    RequestPermissionPrefsUtils$Key(String str) {
        _value = str;
    }

    /**
     * A null key throws a NullPointerException on the field access.
     */
    public static String getValue(RequestPermissionPrefsUtils$Key key) {
        return key._value;
    }
}
