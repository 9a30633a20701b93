/*
 * A trigger is a named conjunction of conditions: conditionsMatch is true only when every
 * condition, after optional negation, holds, so an empty list always matches. Each condition
 * compares resolved "arg0" against "arg1" using its operator. Ordering and equality operators
 * compare as ints when both sides parse, and as strings otherwise. Container.resolveUncached
 * caches each trigger's outcome by id.
 */
package config.container;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Trigger {
    public final int id;
    public final String name;
    @NonNull public final List<Condition> conditions;

    public Trigger(int id, String name, @Nullable List cd) {
        this.id = id;
        this.name = name;
        // A null or empty list becomes an empty list, so the trigger matches vacuously.
        this.conditions = cd == null || cd.isEmpty() ? Collections.<Condition>emptyList() : cd;
    }

    public boolean conditionsMatch() {

        for (Condition c: conditions) {
            // Both arguments are resolved for every operator, so a condition lacking either
            // parameter throws before its operator is checked.
            String resolvedArg0 = c.getResolvedParameter("arg0");
            String resolvedArg1 = c.getResolvedParameter("arg1");
            boolean negate = c.getBooleanParameter("negate");

            boolean match = false;
            // equals, greater, less and contains accept any letter case, while the compound
            // operators accept only the exact camelCase or upper-snake spelling; "GreaterOrEquals"
            // therefore falls to the unknown branch.
            if (c.operator.equalsIgnoreCase("equals")) {
                Integer parsedArg0 = c.parseIntOrNull(resolvedArg0);
                Integer parsedArg1 = c.parseIntOrNull(resolvedArg1);
                if (parsedArg0 != null && parsedArg1 != null) {
                    // Comparing intValue avoids Integer identity; "10" and "010" both parse to 10
                    // and match, whereas as strings they would not.
                    match = parsedArg0.intValue() == parsedArg1.intValue();
                } else {
                    match = resolvedArg0.equals(resolvedArg1);
                }
            } else if (c.operator.equalsIgnoreCase("greater")) {
                Integer parsedArg0 = c.parseIntOrNull(resolvedArg0);
                Integer parsedArg1 = c.parseIntOrNull(resolvedArg1);
                if (parsedArg0 != null && parsedArg1 != null) {
                    match = parsedArg0 > parsedArg1;
                } else {
                    // The string fallback is lexicographic: "9" against "10a" (not numeric)
                    // compares '9' with '1' and counts as greater.
                    match = resolvedArg0.compareTo(resolvedArg1) > 0;
                }
            } else if (c.operator.equals("greaterOrEquals") || c.operator.equals("GREATER_OR_EQUALS")) {
                Integer parsedArg0 = c.parseIntOrNull(resolvedArg0);
                Integer parsedArg1 = c.parseIntOrNull(resolvedArg1);
                if (parsedArg0 != null && parsedArg1 != null) {
                    match = parsedArg0 >= parsedArg1;
                } else {
                    match = resolvedArg0.compareTo(resolvedArg1) >= 0;
                }
            } else if (c.operator.equalsIgnoreCase("less")) {
                Integer parsedArg0 = c.parseIntOrNull(resolvedArg0);
                Integer parsedArg1 = c.parseIntOrNull(resolvedArg1);
                if (parsedArg0 != null && parsedArg1 != null) {
                    match = parsedArg0 < parsedArg1;
                } else {
                    match = resolvedArg0.compareTo(resolvedArg1) < 0;
                }
            } else if (c.operator.equals("lessOrEquals") || c.operator.equals("LESS_OR_EQUALS")) {
                Integer parsedArg0 = c.parseIntOrNull(resolvedArg0);
                Integer parsedArg1 = c.parseIntOrNull(resolvedArg1);
                if (parsedArg0 != null && parsedArg1 != null) {
                    match = parsedArg0 <= parsedArg1;
                } else {
                    match = resolvedArg0.compareTo(resolvedArg1) <= 0;
                }
            } else if (c.operator.equals("startsWith") || c.operator.equals("STARTS_WITH")) {
                // startsWith, endsWith and contains are case-sensitive string checks with no
                // numeric parsing.
                match = resolvedArg0.startsWith(resolvedArg1);
            } else if (c.operator.equals("endsWith") || c.operator.equals("ENDS_WITH")) {
                match = resolvedArg0.endsWith(resolvedArg1);
            } else if (c.operator.equalsIgnoreCase("contains")) {
                match = resolvedArg0.contains(resolvedArg1);
            } else if (c.operator.equals("matchRegex") || c.operator.equals("MATCH_REGEX")) {
                // A missing ignore_case parameter means a case-sensitive pattern.
                boolean ignoreCase = c.getBooleanParameter("ignore_case");
                Pattern pattern = null;
                try {
                    if (ignoreCase) {
                        pattern = Pattern.compile(resolvedArg1, Pattern.CASE_INSENSITIVE);
                    } else {
                        pattern = Pattern.compile(resolvedArg1);
                    }
                }
                catch(Exception p) {
                    p.printStackTrace();
                }
                if (pattern != null) {
                    Matcher matcher = pattern.matcher(resolvedArg0);
                    // find accepts a partial match, so pattern "b" matches "abc"; an invalid
                    // pattern leaves pattern null and gives no match.
                    match = matcher.find();
                } else {
                    match = false;
                }
            } else {
                // unknown operator never matches
                match = false;
            }
            // Negation applies after any operator, including an invalid regex or an unknown
            // operator, which then count as matching.
            if (negate) {
                match = !match;
            }

            // Evaluation stops at the first failing condition, so later conditions' references are
            // never looked up.
            if (!match) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        return "Trigger " + name;
    }
}
