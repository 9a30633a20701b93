/*
 * Empty marker interface; implementing it adds no methods or state.
 */
package com.fenlerel.office.jalbeVex.accounts;

public interface LoadArgs {
}
