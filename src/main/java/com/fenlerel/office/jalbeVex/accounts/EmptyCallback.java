/*
 * AccountNotifier.Listener implementation that declares no members of its own.
 */
package com.fenlerel.office.jalbeVex.accounts;

public final class EmptyCallback implements AccountNotifier.Listener {
}
