/*
 * Declares an empty interface; implementers gain no methods from it.
 */
package com.fenlerel.android.ui;

public interface UiCallbacks {

}
