package app.prefs;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.ApiException;

/**
 * This interface must be implemented in order to receive results from an API call.
 */
public interface ApiCallback<T>
{
	/**
	 * The results returned by the <code>API</code> call.
	 *
	 * @param result the results returned by the <code>API</code> call
	 */
	void onSuccess(T result);


	/**
	 * The error returned by the <code>API</code> call.
	 *
	 * @param e the error returned by the <code>API</code> call
	 */
	void onError(@Nullable ApiException e);
}
