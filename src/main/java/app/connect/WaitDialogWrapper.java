package app.connect;

import android.content.Context;

import androidx.annotation.Nullable;

import app.remote.ApiCall;
import app.remote.ApiResult;
import app.remote.ResultCallback;

public class WaitDialogWrapper extends ProgressDialogHolder {

    /**
     * If context is not null, it wraps the call in a handler
     * which display a <i>Please wait...</i> dialog until the result was received.
     *
     * @param context the context is needed to display a wait dialog if it's not null otherwise this won't have any effect.
     * @param call    the original call.
     * @return the wrapped apiCall.
     */
    public static <T> ApiCall<T> wrap(@Nullable final Context context, final ApiCall<T> call) {
        // Without a context no dialog can be shown, so the original call is returned unchanged.
        if (context == null)
            return call;
        return new ApiCall<T>() {
            public ProgressDialogHolder progressHolder;

            @Override
            public ApiResult<T> executeSync(boolean cacheAllowed) {
                // Synchronous execution shows no dialog and always bypasses the cache, whatever
                // cacheAllowed says.
                return call.executeSync(false);
            }

            @Override
            public void dispatch(final ResultCallback<T> callback) {
                // Each dispatch creates a new holder. A second dispatch before the first result
                // arrives overwrites the field.
                final ProgressDialogHolder holder = progressHolder = new ProgressDialogHolder(context);
                holder.showDialog();
                call.dispatch(new ResultCallback<T>() {
                    @Override
                    public boolean isReady() {
                        return true;
                    }

                    @Override
                    public void onResult(ApiResult<T> result) {
                        holder.dismissDialog();
                        // A failed result with flag set is swallowed: the dialog is dismissed but
                        // the caller's callback is never invoked.
                        if (!result.isSuccess() && result.flag)
                            return;
                        callback.onResult(result);
                    }
                });
            }
        };
    }

    protected WaitDialogWrapper() {
        super(null);
    }

}
