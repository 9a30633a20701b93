/*
 * Empty marker type; LoginSession implements it and LoginFactory.create takes one.
 */
package com.fenlerel.login;

public interface LoginContext {
}
