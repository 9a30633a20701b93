package com.fenlerel.office.jalbeVex;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * The kinds of cloud accounts. An account's uri is account://{authority}/{account name}/...
 * The order of the constants matters: labels elsewhere are keyed on the ordinal.
 */
public enum AccountType {
    BoxNet("boxnet"),
    DropBox("dropbox"),
    SkyDrive("skydrive"),
    Google("google"),
    Amazon("amazon"),
    MsCloud("mscloud"),
    MsalGraph("msalgraph");

    public final String authority;

    AccountType(String authority) {
        this.authority = authority;
    }

    /** The type of an account:// uri, or null for other uris and unknown authorities. */
    @Nullable
    public static AccountType fromUri(@Nullable Uri uri) {
        if (uri == null || !"account".equals(uri.getScheme()))
            return null;
        return fromAuthority(uri.getAuthority());
    }

    @Nullable
    public static AccountType fromAuthority(@Nullable String authority) {
        if (authority == null)
            return null;
        for (AccountType t : values()) {
            if (t.authority.equals(authority))
                return t;
        }
        return null;
    }
}
