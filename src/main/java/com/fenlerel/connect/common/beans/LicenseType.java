/*
 * The three license tiers. Their order free, pro, premium sets each constant's ordinal().
 */
package com.fenlerel.connect.common.beans;

public enum LicenseType {
	free, pro, premium;
}
