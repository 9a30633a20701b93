/*
 * Snackbar callback attached to the success message; its onShown does nothing.
 */
package com.fenlerel.web;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarCallback extends Snackbar.Callback {
  @Override
  public final void onShown(Snackbar transientBottomBar) {
    // nothing to do
  }
}
