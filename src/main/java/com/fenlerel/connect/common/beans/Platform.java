package com.fenlerel.connect.common.beans;

/**
 * Operating system of a device registered with an account.
 */
public enum Platform {
    android,
    ios,
    windows,
    mac,
    web
}
