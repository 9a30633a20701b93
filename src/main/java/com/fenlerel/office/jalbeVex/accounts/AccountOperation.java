/*
 * A task run with an account's provider client, passed untyped through
 * BaseTryOpAccount.runWithAccount.
 */
package com.fenlerel.office.jalbeVex.accounts;

public interface AccountOperation {
    /**
     * May run twice when it throws an authorization error and sign-in is allowed.
     */
    Object call(Object api) throws Throwable;
}
