/*
 * Marker subclass: GaldeRelFragment adds a close icon when hosted by it.
 */
package com.fenlerel.monetization;

public class GaldeRelExitActivity extends GaldeRelActivity {
}
