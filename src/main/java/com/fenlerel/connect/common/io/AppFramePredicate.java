/*
 * Adapts CommandServer.ApiErrorAndCause.isAppFrame to an IntPredicate, testing each int against
 * the string list captured at construction.
 */
package com.fenlerel.connect.common.io;

import java.util.List;
import java.util.function.IntPredicate;

final class AppFramePredicate implements IntPredicate {

    private final List<String> els;

    public AppFramePredicate(List<String> els) {
        this.els = els;
    }

    @Override
    public boolean test(int x) {
        return CommandServer.ApiErrorAndCause.isAppFrame(x, this.els);
    }
}
