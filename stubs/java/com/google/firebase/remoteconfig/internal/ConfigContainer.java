// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry serves.
// A set of fetched parameters with the time of the fetch.
package com.google.firebase.remoteconfig.internal;

import org.json.JSONObject;

import java.util.Date;

public class ConfigContainer {

    private final JSONObject configs;
    private final Date fetchTime;

    public ConfigContainer(JSONObject configs, Date fetchTime) {
        this.configs = configs;
        this.fetchTime = fetchTime;
    }

    public JSONObject getConfigs() {
        return configs;
    }

    public Date getFetchTime() {
        return fetchTime;
    }
}
