/*
 * A singleton Callable that returns CommandServer.printCompleteDefault() on every call, usable
 * wherever a deferred Boolean is expected.
 */
package com.fenlerel.connect.common.io;

import java.util.concurrent.Callable;

final class PrintCompleteCallable implements Callable<Boolean> {

    static final PrintCompleteCallable INSTANCE = new PrintCompleteCallable();

    private PrintCompleteCallable() {}

    @Override
    public Boolean call() throws Exception {
        return CommandServer.printCompleteDefault();
    }
}
