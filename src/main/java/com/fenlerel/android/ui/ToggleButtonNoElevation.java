/*
 * Toggle button that ignores any requested elevation and always sets zero, so it never draws a
 * raised shadow.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class ToggleButtonNoElevation extends ToggleButton {
	
	public ToggleButtonNoElevation(Context context, AttributeSet attrs  ) {
		super( context, attrs );
	}
	

	@Override
	public void setElevation( float value ) {
		super.setElevation( 0 );
	}
}
