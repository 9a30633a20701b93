/*
 * Binds one fixed argument to a Function and uses a mode number to choose how to combine it with
 * the applied string. Mode 0 builds consumable settings info from the bound string and the input.
 * Any other mode matches the input against the bound AuthParamPredicate through CommandServer.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.AuthParamPredicate;
import com.fenlerel.connect.common.io.CommandServer;

import java.util.function.Function;

public final class BoundFunction implements Function {
    public final int mode;
    public final Object param;

    public BoundFunction(Object param, int mode) {
        this.mode = mode;
        this.param = param;
    }

    @Override
    public Object apply(Object func) {
        // Every mode other than 0 takes the default branch, so there param must be an
        // AuthParamPredicate, or the cast throws ClassCastException.
        switch (mode) {
            case 0:
                return ConsumableSettingsResult.createSettingsInfo((String) param, (String) func);
            default:
                return CommandServer.matchAuthParam((AuthParamPredicate) param, (String) func);
        }
    }
}
