/*
 * Empty marker interface declaring no methods or constants.
 */
package com.fenlerel.login;

public interface  LoginMarker {
}
