package config.container;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.cfgmanager.ConfigLoader;
import com.fenlerel.files.OverlayController;
import com.fenlerel.registration2.LicenseManager;

import java.util.Collections;
import java.util.List;

import registry.Serializer;

/**
 * One candidate value for a name. Container picks among candidates sharing a name using the
 * trigger id lists.
 */
public final class Variable {

    @NonNull public final String name;
    @Nullable public final String collection;
    @NonNull public final String type;
    @NonNull public final List<Parameter> parameters;
    public String cachedValue = null;
    @NonNull public List<Long> enablingTriggerIds;
    @NonNull public final List<Long> disablingTriggerIds;

    /**
     * @param name                the variable name
     * @param collection          the variable's collection
     * @param type                the variable type
     * @param parameters          a list of parameters
     * @param enablingTriggerIds  if any of these triggers matches, the variable is enabled
     * @param disablingTriggerIds if any of these triggers matches, the variable is disabled, dominating enablement
     */
    public Variable(@NonNull String name, @Nullable String collection, @NonNull String type,
             @Nullable List<Parameter> parameters, @Nullable List<Long> enablingTriggerIds, @Nullable List<Long> disablingTriggerIds) {
        this.name = name;
        this.collection = collection;
        this.type = type;
        // Null or empty lists become immutable empty lists, so these fields are never null.
        this.parameters = parameters == null || parameters.isEmpty() ? Collections.emptyList() : parameters;
        this.enablingTriggerIds = enablingTriggerIds != null ? enablingTriggerIds: Collections.emptyList();
        this.disablingTriggerIds = disablingTriggerIds != null ? disablingTriggerIds : Collections.emptyList();
    }

    /**
     * Get the value of the {@code keyp} parameter
     *
     * @param keyp the parameter key
     * @return the value of the parameter or {@code null} if it does not exist
     */
    @Nullable public String getParameterValue(String keyp) {
        // When keys repeat, the first parameter with that key wins.
        Parameter p = null;
        for (Parameter v : parameters) {
            if (v.key.equals(keyp)) {
                p = v;
                break;
            }
        }
        if (p == null) return null;
        return p.value;
    }

    public String describe() {
        return "" + type + " " + collection;
    }

    @Override public String toString() {
        return "Var:" + name + " type:" + type + " coll:" + collection;
    }

    /**
     * Order: a "name" parameter differing from the variable name defers to ConfigLoader.getValue.
     * Then comes a "value" parameter, even an empty one, then a non-empty "collection". If
     * setDefaultValue is "true", a non-empty defaultValue is returned, or else null. Otherwise a
     * failsafe applies for "channel" and "license", and null for any other name.
     */
    public String resolveValue() {
        if (cachedValue != null) return cachedValue;

        String value;
        final String nameParam = getParameterValue("name");
        if (!TextUtils.isEmpty(nameParam) && !nameParam.equals(name)) {
            // variables that have name set and that name differs from the variable name
            // are treated as key-value pairs
            value = ConfigLoader.getValue(nameParam);
            return value;
        }
        value = getParameterValue("value");
        if (value != null) {
            return value;
        }
        value = getParameterValue("collection");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        // Only the exact lowercase string "true" enables the default.
        if ("true".equals(getParameterValue("setDefaultValue"))) {
            value = getParameterValue("defaultValue");
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
            Debug.reportAssertWith(name + " has empty default and value not set");
            return null;
        }

        String failsafe = null;
        // last resort, no value is set
        // let's try to return some meaningful value
        if ("channel".equals(name)) {
            if (!Debug.reportAssertIf(Serializer.overlayController == null)) {
                failsafe = ((OverlayController)(Serializer.overlayController)).getOverlay().getChannel();
            }
        } else if ("license".equals(name)) {
            try {
                failsafe = LicenseManager.getInstance().getLicenseLevelName();
            } catch (Throwable t) {
                Debug.reportAssertCause(t);
            }
        }
        // Reported even when a failsafe was found.
        Debug.reportAssertWith(name + " without default value and value, failsafe: " + failsafe);
        return failsafe;
    }

}
