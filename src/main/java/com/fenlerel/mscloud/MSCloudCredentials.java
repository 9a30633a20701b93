/*
 * Contract exposing an account name and user ID, with a setter for the name.
 */
package com.fenlerel.mscloud;

public interface MSCloudCredentials {
    String getAccountName();

    String getUserId();

    void setAccountName(String accountName);
}
