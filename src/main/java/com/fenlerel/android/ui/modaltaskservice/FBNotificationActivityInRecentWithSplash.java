/*
 * Further subclass with identical behavior, providing another distinct activity class.
 */
package com.fenlerel.android.ui.modaltaskservice;

public class FBNotificationActivityInRecentWithSplash extends FBNotificationActivityInRecent {
}
