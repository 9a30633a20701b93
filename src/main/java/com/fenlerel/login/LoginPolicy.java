/*
 * Interface with no members, implemented by LoginFeatureHelper.
 */
package com.fenlerel.login;

public interface LoginPolicy {
}
