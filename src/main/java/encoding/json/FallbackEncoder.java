/*
 * Last-resort object encoder that always fails with EncodingException naming the object's class,
 * so unsupported types stop the encoding.
 */
package encoding.json;

import com.google.firebase.encoders.EncodingException;

import w5.d_2;

public final class FallbackEncoder implements d_2 {
    public static final FallbackEncoder instance = new FallbackEncoder();

    @Override
	public void encode(Object obj, Object ctx) {
		throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
	}
}
