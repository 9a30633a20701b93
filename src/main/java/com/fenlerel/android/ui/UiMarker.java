/*
 * Empty marker interface; implementing it adds no members or behavior.
 */
package com.fenlerel.android.ui;

public interface UiMarker
{

}
