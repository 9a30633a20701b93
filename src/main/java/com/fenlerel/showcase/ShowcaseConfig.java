/*
 * Defines the showcase configuration type with empty marker interfaces for hide and show
 * listeners.
 */
package com.fenlerel.showcase;

public interface ShowcaseConfig {

    interface HideListener {
    }

    public interface ShowListener {
    }
}
