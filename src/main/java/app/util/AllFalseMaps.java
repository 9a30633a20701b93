/*
 * Reports whether every value of a map equals Boolean.FALSE; an empty map yields true and a null
 * value yields false.
 */
package app.util;

import androidx.core.util.ObjectsCompat;

import java.util.Map;

final public class AllFalseMaps
{
    public static boolean allValuesFalse(Map<?, ?> m)
    {
        Boolean falseValue = Boolean.FALSE;
        for (Object o : m.values())
            if (!ObjectsCompat.equals(o, falseValue))
                return false;
        return true;
    }
}
