/*
 * Carries an API call's outcome: a value or an ApiException marking failure, plus a flag and a map
 * of extra strings. Success means only that no error is set.
 */
package app.remote;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

import java.util.Hashtable;
import java.util.Map;

public final class ApiResult<T>
{
	public boolean flag;
	public T value;
	public ApiException error;
	public Map<String, String> extras;

	public ApiResult(T value)
	{
		this(value, null, false);
	}

	public ApiResult(T value, ApiException error, boolean flag)
	{
		this.value = value;
		this.error = error;
		this.flag = flag;
		// Hashtable rejects null keys and values.
		extras = new Hashtable<String, String>();
	}

	@SuppressWarnings("unchecked")
	public ApiResult(ApiErrorCode error)
	{
		// The value is Boolean.FALSE whatever T is; a null code sets no error, so such a result
		// counts as a success.
		this((T) Boolean.FALSE, error != null ? new ApiException(error) : null, false);
	}

	public static ApiErrorCode toErrorCode(ApiException exception)
	{
		return exception != null ? exception.getApiErrorCode() : null;
	}

	public T getValueOrThrow() throws ApiException
	{
		// A failed result throws its stored exception instead of returning the value.
		if (error != null)
			throw error;
		return value;
	}

	public ApiErrorCode getErrorCode()
	{
		return toErrorCode(error);
	}

	public boolean isSuccess()
	{
		return error == null;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if (isSuccess())
			sb.append("success: [").append(value).append("]");
		else
			sb.append("error: [").append(getErrorCode()).append("]");
		return sb.toString();
	}
}
