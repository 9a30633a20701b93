/*
 * Wraps an Apache ResponseHandler so each handled response first completes a
 * NetworkMetricsBuilder. It records the elapsed time, the status code, and the content length and
 * type when FileOps can read them. The builder is completed before the wrapped handler runs, so
 * the recorded time excludes the handler's own work and the metrics stay recorded even if it
 * throws.
 */
package perf.network;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

import metrics.NetworkMetricsBuilder;

public final class ResponseHandlerWrapper<T> implements ResponseHandler<T> {
    public final ResponseHandler<? extends T> handler;
    public final Timer timer;
    public final NetworkMetricsBuilder metricsBuilder;

    public ResponseHandlerWrapper(ResponseHandler<? extends T> responseHandler, Timer timer, NetworkMetricsBuilder networkMetricsBuilder) {
        this.handler = responseHandler;
        this.timer = timer;
        this.metricsBuilder = networkMetricsBuilder;
    }

    @Override
    public final T handleResponse(HttpResponse httpResponse) throws IOException {
        this.metricsBuilder.setRequestCompletedMicros(this.timer.getDurationMicros());
        this.metricsBuilder.setResponseCode(httpResponse.getStatusLine().getStatusCode());
        Long contentLength = FileOps.getContentLength(httpResponse);
        // A missing length or type leaves that field unset rather than recording a default.
        if (contentLength != null) {
            this.metricsBuilder.setResponsePayloadBytes(contentLength.longValue());
        }
        String contentType = FileOps.getContentType(httpResponse);
        if (contentType != null) {
            this.metricsBuilder.setResponseContentType(contentType);
        }
        this.metricsBuilder.complete();
        return this.handler.handleResponse(httpResponse);
    }
}
