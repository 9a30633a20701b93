/*
 * Base of a remote call, run asynchronously via dispatch or blocking via executeSync, with an
 * optional startAction.
 */
package app.remote;

public abstract class ApiCall<T> {
    public Runnable startAction;
    public abstract void dispatch(ResultCallback<T> resultCallback);

    public final void execute(ErrorCallback errorCallback) {
        dispatch(new ApiCallbackAdapter(errorCallback));
    }
    public abstract ApiResult<T> executeSync(boolean z);
}
