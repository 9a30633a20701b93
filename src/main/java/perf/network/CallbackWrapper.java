/*
 * Wraps an OkHttp Callback so each asynchronous call's outcome is recorded into a
 * NetworkMetricsBuilder before the wrapped callback hears of it. On failure it records the URL,
 * method, start time and elapsed duration, then flushes the metrics through FileOps. On a response
 * it hands the response and timings to FirebasePerfOkHttpClient.a. The start time and timer come
 * from whoever created the wrapper for the request.
 */
package perf.network;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.util.Timer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import metrics.NetworkMetricsBuilder;
import app.tasks.ApplicationStateConfig;

public final class CallbackWrapper implements Callback {
    public final Callback callback;
    public final NetworkMetricsBuilder metricsBuilder;
    public final long requestStartMicros;
    public final Timer timer;

    public CallbackWrapper(Callback callback, ApplicationStateConfig applicationStateConfig, Timer timer, long j) {
        this.callback = callback;
        this.metricsBuilder = new NetworkMetricsBuilder(applicationStateConfig);
        this.requestStartMicros = j;
        this.timer = timer;
    }

    @Override
    public final void onFailure(Call call, IOException iOException) {
        Request request = call.request();
        if (request != null) {
            HttpUrl url = request.url();
            if (url != null) {
                this.metricsBuilder.setUrl(url.url().toString());
            }
            if (request.method() != null) {
                this.metricsBuilder.setHttpMethod(request.method());
            }
        }
        this.metricsBuilder.setRequestStartTimeMicros(this.requestStartMicros);
        // The completed value is the timer's elapsed duration, not a clock reading.
        this.metricsBuilder.setRequestCompletedMicros(this.timer.getDurationMicros());
        FileOps.flush(this.metricsBuilder);
        // Metrics are flushed before the wrapped callback runs, so they are recorded even if that
        // callback throws.
        this.callback.onFailure(call, iOException);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        FirebasePerfOkHttpClient.a(response, this.metricsBuilder, this.requestStartMicros, this.timer.getDurationMicros());
        // The response is recorded before delegating, as in onFailure.
        this.callback.onResponse(call, response);
    }
}
