package sdkcallback;

import com.onedrive.sdk.core.ClientException;

/**
 * The outcome of a OneDrive request: the result, or the client error.
 */
public interface ResultCallback {
    void onSuccess(Object result);

    void onFailure(ClientException error);
}
