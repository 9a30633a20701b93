/*
 * Adapts the AnalyticsEditor interface to an AnalyticsEvent by forwarding every typed value to
 * putParam under the same key.
 */
package com.fenlerel.monetization.tracking;

import analytics2.AnalyticsEvent;

/**
 * Writes the reported values as parameters of an analytics event.
 */
public final class EventParamsEditor implements PremiumTracking.AnalyticsEditor {
    /**
     * The event that receives the parameters; the caller sends it after report() has filled it.
     */
    public final AnalyticsEvent event;

    public EventParamsEditor(AnalyticsEvent event) {
        this.event = event;
    }

    @Override
    public void putString(String key, String value) {
        event.putParam(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        event.putParam(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        event.putParam(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        event.putParam(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        event.putParam(key, value);
    }
}
