/*
 * Declares the API 34 variant, which inherits every behavior from VersionCompatibilityUtils33
 * unchanged.
 */
package com.fenlerel.android.ui

import android.annotation.TargetApi
import android.os.Build

@TargetApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
class VersionCompatibilityUtils34 : VersionCompatibilityUtils33() {

}
