/*
 * Turns the side_to_use attribute, read with no namespace, into a numeric mode and keeps size and
 * offset as plain fields.
 */
package com.fenlerel.android.ui;

import android.util.AttributeSet;

public final class SideToUseAttributes {
    public int size;
    public int offset;

    /**
     * Stays 1 for a null attribute set, a missing value or any unrecognised string. The value
     * "heigth" gives 0, "both_if_smaller_height" gives 2 and "height_if_smaller_height" gives 3.
     */
    public int sideToUse = 1;

    public SideToUseAttributes(AttributeSet attributeSet) {
        String sideToUseStr = attributeSet == null ? null
                : attributeSet.getAttributeValue(null, "side_to_use");
        if (sideToUseStr != null) {
            if ((sideToUseStr.compareTo("heigth") == 0)) {
                sideToUse = 0;
            } else if ((sideToUseStr.compareTo("both_if_smaller_height") == 0)) {
                sideToUse = 2;
            } else if ((sideToUseStr.compareTo("height_if_smaller_height") == 0)) {
                sideToUse = 3;
            }
        }
    }
}
