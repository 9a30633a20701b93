/*
 * Lists three share access levels and maps their exact lowercase names to them.
 */
package com.fenlerel.connect.common.beans;

public enum ShareAccess {
    read,
    write,
    none;

    public static ShareAccess get(String value) {
        // Null must be caught before the switch, which throws on a null string; any unmatched
        // text, such as "Read", also yields null.
        if (value == null || value.equals("")) return null;
        else switch (value) {
            case "read":
                return read;
            case "write":
                return write;
            case "none":
                return none;
            default:
                return null;
        }
    }

    public boolean in(ShareAccess... vals) {
        for (ShareAccess val : vals)
            if (this == val) return true;
        return false;
    }
}
