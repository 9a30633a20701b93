/*
 * Builds SQL WHERE-clause text by concatenation: joinConditions repeats one key against each value
 * of a set, and joinTests wraps each non-blank test in parentheses. Both join the pieces with the
 * given operator word, and the and/or variants only fix that word, so a joinConditions result can
 * be passed on as one test.
 */
package com.fenlerel.office.util;

import androidx.annotation.Nullable;

import java.util.Set;

public class DbUtils {

    public static String andChain(@Nullable String key, @Nullable Set<String> values) {
        return joinConditions("and", key, values);
    }

    public static String orChain(@Nullable String key, @Nullable Set<String> values) {
        return joinConditions("or", key, values);
    }

    @SuppressWarnings("StringConcatenationInLoop")
    public static String joinConditions(@Nullable String op, @Nullable String key, @Nullable Set<String> values) {
        // Returns "" when there is nothing to compare, and joinTests drops such blank tests.
        if (values == null || values.size() == 0 || key == null)
            return "";

        key = key.trim();
        String result = "";
        boolean firstValue = true;
        // e.g. key "name =" and values {"O'Brien", "Ann"} with "or" give "name = 'O''Brien' or
        // name = 'Ann'", in the set's iteration order.
        for (String value : values) {
            if (!firstValue)
                result += " " + op + " ";
            else
                firstValue = false;
            // Single quotes are doubled so the value cannot leave the SQL literal
            result += key + " '" + (value != null ? value.replace("'", "''") : null) + "'";
        }
        return result;
    }

    public static String andTestChain(@Nullable String... tests) {
        return joinTests("and", tests);
    }

    public static String orTestChain(@Nullable String... tests) {
        return joinTests("or", tests);
    }

    @SuppressWarnings("StringConcatenationInLoop")
    public static String joinTests(@Nullable String op, @Nullable String... tests) {
        if (tests == null || tests.length == 0)
            return "";

        String result = "";
        boolean first = true;
        for (String test : tests) {
            if (test == null)
                continue;
            test = test.trim();
            if (test.isEmpty())
                continue;
            if (!first)
                result += " " + op + " ";
            else
                first = false;
            // e.g. ("a = 1", null, "  ", "b = 2 ") with "and" give "(a = 1) and (b = 2)"; if every
            // test is skipped the result is "".
            result += "(" + test + ")";
        }
        return result;
    }
}
