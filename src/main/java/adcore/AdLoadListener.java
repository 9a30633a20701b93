package adcore;

/**
 * Told by an ad network's AdLogic when a banner failed to load (error codes 0 internal error,
 * 1 invalid request, 2 network error, 3 no fill).
 */
public interface AdLoadListener {
    void onAdFailedToLoad(int errorCode);
}
