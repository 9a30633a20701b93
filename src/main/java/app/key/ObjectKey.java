/*
 * Wraps one non-null object as a b_2 whose equality and hash come straight from that object, and
 * whose b feeds a digest the object's toString encoded with b_2.a.
 */
package app.key;


import androidx.annotation.NonNull;

import b0.b_2;

import java.security.MessageDigest;
import java.util.Objects;

public final class ObjectKey implements b_2 {
	@NonNull
	public final Object object;

	public ObjectKey(@NonNull Object object) {
		Objects.requireNonNull(object, "Argument must not be null");
		this.object = object;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ObjectKey) {
			ObjectKey other = (ObjectKey) o;

			return object.equals(other.object);
		}

		return false;
	}

	@NonNull
	@Override
	public String toString() {
		return new StringBuilder("ObjectKey{object=").append(object).append('}').toString();
	}

	@Override
	public void b(@NonNull MessageDigest digest) {
		// Two objects with equal strings add the same bytes even when equals says they differ.
		byte[] bytes = object.toString().getBytes(b_2.a);

		digest.update(bytes);
	}

	@Override
	public int hashCode() {
		return object.hashCode();
	}
}
