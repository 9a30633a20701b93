/*
 * Lists user roles, of which userAdmin is the only one.
 */
package com.fenlerel.connect.common.beans;

public enum UserRole {
    userAdmin;
}
