// Part of the stand-in for the Box Android SDK (not served; see content/BoxConfig): the outcome of
// a request run as a task.
package com.box.androidsdk.content.requests;

public class BoxResponse<T> {

    private final T result;
    private final Exception exception;
    private final BoxRequest<T, ?> request;

    public BoxResponse(T result, Exception exception, BoxRequest<T, ?> request) {
        this.result = result;
        this.exception = exception;
        this.request = request;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public BoxRequest<T, ?> getRequest() {
        return request;
    }

    public boolean isSuccess() {
        return exception == null;
    }
}
