/*
 * Wraps a color as one packed ARGB int built with Android's Color.argb. Equality, hashing and text
 * are all derived from that single int, so two instances are equal exactly when their packed
 * values match.
 */
package com.fenlerel.awt;

import java.io.Serializable;

/**
 * An RGB color, stored as a packed ARGB value.
 */
public class Color implements Serializable
{
	private static final long serialVersionUID = -2090863604622301719L;
	/** color white (255, 255, 255) */
	public static final Color WHITE;
	/** color light gray (204, 204, 204) */
	public static final Color LIGHT_GRAY;
	/** color transparent */
	public static final Color TRANSPARENT;

	static
	{
		new Color(0, 0, 0);
		WHITE = new Color(255, 255, 255);
		new Color(0, 0, 255);
		new Color(255, 0, 0);
		new Color(136, 136, 136);
		LIGHT_GRAY = new Color(204, 204, 204);
		new Color(68, 68, 68);
		TRANSPARENT = new Color();
	}

	private int _argb;

	public Color()
	{
		_argb = android.graphics.Color.argb(0, 0, 0, 0);
	}
	
	/**
	 * Alpha is fixed at 255, so every color from this constructor is opaque; TRANSPARENT differs
	 * from black only in its alpha byte.
	 */
	public Color(final int red, final int green, final int blue)
	{
		_argb = android.graphics.Color.argb(255, red, green, blue);
	}
	
	public final int getArgb()
	{
		return _argb;
	}
	
	@Override
	public final boolean equals(Object o)
	{
		return o != null && o instanceof Color && _argb == ((Color)o)._argb;
	}
	
	@Override
	public final int hashCode()
	{
		return 31 + _argb;
	}

	@Override
	public final String toString()
	{
		// Masks off the alpha byte so only RGB is printed as six hex digits: WHITE prints FFFFFF,
		// and TRANSPARENT prints 000000, the same text black would give.
		return String.format("%06X", (0xFFFFFFFF & (_argb & 0xFFFFFF)));
	}
}
