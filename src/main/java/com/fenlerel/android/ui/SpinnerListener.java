/*
 * Declares no members, so implementing it adds no methods.
 */
package com.fenlerel.android.ui;

public interface SpinnerListener {

}
