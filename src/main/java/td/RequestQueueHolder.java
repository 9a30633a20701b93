package td;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.util.concurrent.Executors;

/**
 * The one request queue of the app's API calls. Responses are delivered on a worker thread of the
 * queue: the async callers post their results to the main thread themselves, and the blocking
 * callers wait on a worker thread, so neither depends on the main thread being free.
 */
public final class RequestQueueHolder {

    /**
     * Set by a thread before it builds requests that should go ahead of the others.
     */
    public static final ThreadLocal<Boolean> highPriority = new ThreadLocal<>();

    private static RequestQueueHolder instance;

    private RequestQueue requestQueue;

    private RequestQueueHolder() {
    }

    public static synchronized RequestQueueHolder getInstance() {
        if (instance == null) {
            instance = new RequestQueueHolder();
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 4,
                    new ExecutorDelivery(Executors.newSingleThreadExecutor()));
            requestQueue.start();
        }
        return requestQueue;
    }
}
