package encoding.json;

import java.io.IOException;

import w5.f_2;
import w5.g_2;

/**
 * An encoder that encodes Boolean into a boolean value.
 */
public final class BooleanEncoder implements f_2 {
	public static final BooleanEncoder instance = new BooleanEncoder();

    /**
     * Unboxes obj into g_2.f, so a null Boolean throws NullPointerException.
     */
    @Override
    public void encode(Object obj, Object ctx) throws IOException {
        Boolean bool = (Boolean) obj;
        ((g_2) ctx).f(bool);
    }
}
