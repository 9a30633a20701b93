/*
 * Carries a map from a platform string to a date, alongside string constants for four platform
 * keys; nothing ties the map's keys to those constants, and because it is a HashMap its printed
 * order is not fixed.
 */
package com.fenlerel.connect.common.beans;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PlatformsInfo {


    public PlatformsInfo() {
    }

    private Map<String, Date> platforms = new HashMap<>();

    @Override
    public String toString() {
        return "PlatformsInfo{" +
                "platforms=" + platforms +
                '}';
    }

    public Map<String, Date> getPlatforms() {
        return platforms;
    }

    // common grouping of the supported platforms

    public static final String ANDROID = "android";
    public static final String iOS = "ios";
    public static final String WEB = "web";
    public static final String WINDOWS = "windows";

    public void setPlatforms(Map<String, Date> platforms) {
        this.platforms = platforms;
    }
}
