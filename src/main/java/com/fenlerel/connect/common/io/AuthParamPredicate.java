/*
 * Wraps CommandServer.hasAuthValue as a String predicate, testing each candidate against the
 * Params and Map fixed at construction.
 */
package com.fenlerel.connect.common.io;

import com.fenlerel.connect.common.util.params.Params;

import java.util.Map;
import java.util.function.Predicate;

final class AuthParamPredicate implements Predicate<String> {

    private final Map map;
    private final Params params;

    public AuthParamPredicate(Params params, Map map) {
        this.map = map;
        this.params = params;
    }

    /**
     * The argument order differs from the constructor's: map first, then params, then the tested
     * string.
     */
    @Override
    public boolean test(String x) {
        return CommandServer.hasAuthValue(this.map, this.params, x);
    }
}
