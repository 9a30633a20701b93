/*
 * Subclass that reuses the notification handling unchanged under a separate activity class.
 */
package com.fenlerel.android.ui.modaltaskservice;

public class FBNotificationActivityInRecent extends FBNotificationActivity {
}
