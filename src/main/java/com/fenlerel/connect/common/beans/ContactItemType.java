package com.fenlerel.connect.common.beans;

/**
 * Kind of a value in a synced contact.
 */
public enum ContactItemType {
    email,
    phone,
    name
}
