/*
 * A SpecialEntry with no name, icon or description and the uri Uri.EMPTY, and it is never a
 * sidebar header.
 */
package com.fenlerel.libfilemng.entry;

public class VCastEntry extends SpecialEntry {

	protected VCastEntry() {
		super(null, 0, null, null);
	}

	@Override
	public final boolean isSideBarHeader() {
		return false;
	}
}
