/*
 * Value encoder that writes a String as a bare JSON string through the writer context's e method.
 */
package encoding.json;

import java.io.IOException;

import w5.f_2;
import w5.g_2;

/**
 * An encoder that encodes String into string.
 */
public final class StringEncoder implements f_2 {
    public static final StringEncoder instance = new StringEncoder();

    @Override
	public void encode(Object obj, Object ctx) throws IOException {
		String string = (String) obj;
        ((g_2) ctx).e(string);
	}
}
