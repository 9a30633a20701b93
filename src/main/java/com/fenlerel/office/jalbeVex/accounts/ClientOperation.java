/*
 * One unit of work run against a client of type CLIENT; it may throw any Throwable.
 */
package com.fenlerel.office.jalbeVex.accounts;

public interface ClientOperation<RESULT, CLIENT> {
    RESULT execute(CLIENT client) throws Throwable;
}
