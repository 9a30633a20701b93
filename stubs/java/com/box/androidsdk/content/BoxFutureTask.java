// Stand-in for the Box Android SDK's BoxFutureTask (the SDK is not served; see BoxConfig).
// A FutureTask that runs one request (it is started as a Runnable) and hands its BoxResponse to
// the listeners when it ends, also when cancelled.
package com.box.androidsdk.content;

import com.box.androidsdk.content.requests.BoxRequest;
import com.box.androidsdk.content.requests.BoxResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class BoxFutureTask<E> extends FutureTask<BoxResponse<E>> {

    public interface OnCompletedListener<E> {
        void onCompleted(BoxResponse<E> response);
    }

    private final BoxRequest<E, ?> request;
    private final List<OnCompletedListener<E>> listeners = new ArrayList<>();

    public BoxFutureTask(final BoxRequest<E, ?> request) {
        super(new Callable<BoxResponse<E>>() {
            @Override
            public BoxResponse<E> call() {
                try {
                    return new BoxResponse<>(request.send(), null, request);
                } catch (Exception e) {
                    return new BoxResponse<>(null, e, request);
                }
            }
        });
        this.request = request;
    }

    public BoxRequest<E, ?> getRequest() {
        return request;
    }

    public synchronized BoxFutureTask<E> addOnCompletedListener(OnCompletedListener<E> listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        request.cancel();
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    protected void done() {
        BoxResponse<E> response;
        try {
            response = get();
        } catch (InterruptedException | ExecutionException | java.util.concurrent.CancellationException e) {
            response = new BoxResponse<>(null, new BoxException("cancelled", e), request);
        }
        List<OnCompletedListener<E>> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (OnCompletedListener<E> l : copy) {
            l.onCompleted(response);
        }
    }
}
