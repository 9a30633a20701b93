/*
 * Holds two fixed values compared field by field; the hash XORs both hashes, so (a,b) and (b,a)
 * hash alike yet differ.
 */
package com.fenlerel.util;

import java.io.Serializable;

/**
 * A simple pair of two items.
 */
@Deprecated
public class Pair<F, S> implements Serializable {

	public final F first;
	public final S second;

	/**
	 * The first value must be a String; both are cast unchecked.
	 */
	public Pair(String f, Object s) {
		first = (F) f;
		second = (S) s;
	}

	@Override
	public final boolean equals(Object o) {
		if (o instanceof Pair) {
			Pair<?, ?> p = (Pair<?, ?>) o;
			return first.equals(p.first) && second.equals(p.second);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return first.hashCode() ^ second.hashCode();
	}

	@Override
	public final String toString() {
		return "(" + first + "," + second + ")";
	}
}
