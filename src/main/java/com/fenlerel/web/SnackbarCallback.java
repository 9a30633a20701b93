package com.fenlerel.web;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarCallback extends Snackbar.b_2 {
  @Override
  public final void a(Object transientBottomBar) {
    // nothing to do
  }
}
