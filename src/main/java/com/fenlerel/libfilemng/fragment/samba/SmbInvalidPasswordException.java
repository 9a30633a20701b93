/*
 * Unchecked exception that carries a host and a user name with the error.
 */
package com.fenlerel.libfilemng.fragment.samba;

public class SmbInvalidPasswordException extends RuntimeException {
    public String host;
    public String user;
}
