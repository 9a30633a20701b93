/*
 * Lists the consumable kinds, with a lookup by exact name.
 */
package com.fenlerel.connect.common.beans;

import java.util.stream.Stream;

public enum ConsumableType {
    abbyy, translate, text_ai;

    /**
     * Returns null, not an exception, for an unknown or null name.
     */
    public static ConsumableType get(String s) {
        return Stream.of(ConsumableType.values()).filter(v -> v.name().equals(s)).findFirst().orElse(null);
    }
}
