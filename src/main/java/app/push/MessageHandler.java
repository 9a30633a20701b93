/*
 * Contract for a push message handler; the priority decides its order in HandlerEntry.
 */
package app.push;

import com.android.billingclient.api.f0_2;

public interface MessageHandler<T> {

    boolean verify(Object retVal, f0_2 data);

    Class<T> loadClass(String type);

    int getPriority();
}
