/*
 * Picks one of three unary mappings by mode. Mode 0 passes a ConsumableType through
 * ConsumableSettingsInfo, mode 1 returns an Authorisation's value, and any other mode ignores the
 * input and returns an empty map.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Authorisation;

import java.util.HashMap;
import java.util.function.Function;

public final class SelectorFunction implements Function {
    public final int mode;

    public SelectorFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public Object apply(Object value) {
        switch (mode) {
            case 0:
                return ConsumableSettingsInfo.passThroughType((ConsumableType) value);
            case 1:
                return ((Authorisation) value).value();
            default:
                // The input is not read in this branch, and each call returns a new, separate
                // mutable map.
                return new HashMap<String, String>();
        }
    }
}
