/*
 * Empty marker interface with no members; implementing it adds no behaviour.
 */
package com.fenlerel.android.ui;

public interface UiCallbackMarker {}
