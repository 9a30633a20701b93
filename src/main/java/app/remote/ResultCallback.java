package app.remote;

/**
 * P is the type carried in ApiResult.value.
 */
@SuppressWarnings("WeakerAccess")
public interface ResultCallback<P> {
	/**
	 * Called after the api request has been executed. <br/>
	 * Check {@link ApiResult#isSuccess()} to see if the operation completed successfully.
	 *
	 * @param result the server returned values
	 */
	void onResult(ApiResult<P> result);

	boolean isReady();
}
