/*
 * AccountNotifier.Listener with no members of its own, like EmptyCallback.
 */
package com.fenlerel.office.jalbeVex.accounts;

public final class NullCallback implements AccountNotifier.Listener {}
