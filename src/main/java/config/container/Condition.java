/*
 * Holds one trigger condition (an operator name plus named parameters) and the helpers
 * Trigger.conditionsMatch uses to read parameters as resolved strings, ints or booleans.
 */
package config.container;

import android.text.TextUtils;

import com.fenlerel.cfgmanager.ConfigLoader;

import java.util.HashMap;

public final class Condition {
    public String operator;
    public HashMap<String, Parameter> parameters;

    public Condition(String condition, HashMap<String, Parameter> parameters) {
        this.operator = condition;
        this.parameters = parameters;
    }

    public Condition() {
    }

    /**
     * Returns null instead of throwing for null, empty, non-numeric or out-of-int-range text, so
     * callers can fall back to string comparison.
     */
    public Integer parseIntOrNull(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Throwable ignored) {
        }
        return null;
    }

    public String getResolvedParameter(String paramName) {
        // A missing paramName makes get return null and this line throw NullPointerException.
        String param = parameters.get(paramName).value;
        // Text wrapped in double braces is a reference: "{{country}}" loses two characters at each
        // end and looks up "country" through ConfigLoader.getValue.
        if (!TextUtils.isEmpty(param) && param.startsWith("{{") && param.endsWith("}}")) {
            param = ConfigLoader.getValue(param.substring(2, param.length() - 2));
        }
        return param;
    }

    public boolean getBooleanParameter(String paramName) {
        Parameter p = parameters.get(paramName);
        // A missing parameter counts as false, and Boolean.parseBoolean accepts only "true" in any
        // case, so "yes" or "1" also give false.
        return p != null && Boolean.parseBoolean(p.value);
    }
}
