/*
 * Wraps an HttpURLConnection so calls through it also fill a NetworkMetricsBuilder with URL,
 * method, timings, response code, content type and payload size. Whichever of prepareRequest or
 * connect runs first resets the timer and records the start. Later response reads record when the
 * response began and wrap body streams with the same builder and timer, so those streams finish
 * the metrics. Where a connection call sits in a try block, an IOException records the elapsed
 * time and flushes the builder before being rethrown. disconnect and non-stream content complete
 * the builder instead.
 */
package perf.network;

import android.os.Build;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.Permission;

import app.core2.PerformanceLogger;
import metrics.NetworkMetricsBuilder;

public final class HttpUrlConnectionWrapper {
    public static final PerformanceLogger logger = PerformanceLogger.getInstance();
    /**
     * -1 means not yet recorded. The first prepareRequest or connect sets it once.
     */
    public long connectStartMicros = -1L;
    /**
     * -1 until the first getResponseCode or getResponseMessage records the elapsed time.
     */
    public long responseStartMicros = -1L;
    public final HttpURLConnection connection;
    public final NetworkMetricsBuilder metricsBuilder;
    public final Timer timer;

    public HttpUrlConnectionWrapper(HttpURLConnection httpURLConnection, Timer timer, NetworkMetricsBuilder networkMetricsBuilder) {
        this.connection = httpURLConnection;
        this.metricsBuilder = networkMetricsBuilder;
        this.timer = timer;
        // The URL is recorded at construction, before any request activity.
        networkMetricsBuilder.setUrl(httpURLConnection.getURL().toString());
    }

    public final void prepareRequest() {
        // The timer is reset only on the first call, so later calls keep the original start.
        if (this.connectStartMicros == -1) {
            Timer timer = this.timer;
            timer.reset();
            this.connectStartMicros = timer.getMicros();
            this.metricsBuilder.setRequestStartTimeMicros(this.connectStartMicros);
        }
        String requestMethod = this.connection.getRequestMethod();
        // When no method is reported, the fallback uses doOutput: output-enabled connections are
        // logged as POST and others as GET.
        if (requestMethod != null) {
            this.metricsBuilder.setHttpMethod(requestMethod);
        } else if (this.connection.getDoOutput()) {
            this.metricsBuilder.setHttpMethod("POST");
        } else {
            this.metricsBuilder.setHttpMethod("GET");
        }
    }

    public final void connect() throws IOException {
        // This is the same one-time start as in prepareRequest, for callers that connect before
        // anything else.
        if (this.connectStartMicros == -1) {
            Timer timer = this.timer;
            timer.reset();
            this.connectStartMicros = timer.getMicros();
            this.metricsBuilder.setRequestStartTimeMicros(this.connectStartMicros);
        }
        try {
            this.connection.connect();
        } catch (IOException e) {
            this.metricsBuilder.setRequestCompletedMicros(this.timer.getDurationMicros());
            FileOps.flush(this.metricsBuilder);
            throw e;
        }
    }

    public final void disconnect() {
        this.metricsBuilder.setRequestCompletedMicros(this.timer.getDurationMicros());
        // disconnect completes the builder rather than flushing it.
        this.metricsBuilder.complete();
        this.connection.disconnect();
    }

    @Override
    public final boolean equals(Object obj) {
        return this.connection.equals(obj);
    }

    public final Object getContent() throws IOException {
        prepareRequest();
        this.metricsBuilder.setResponseCode(this.connection.getResponseCode());
        Object content;
        try {
            content = this.connection.getContent();
        } catch (IOException e) {
            this.metricsBuilder.setRequestCompletedMicros(this.timer.getDurationMicros());
            FileOps.flush(this.metricsBuilder);
            throw e;
        }
        // A stream result is wrapped so its reads finish the metrics. Other content finishes them
        // here, with the size taken from getContentLength, which is -1 when unknown.
        if (content instanceof InputStream) {
            this.metricsBuilder.setResponseContentType(this.connection.getContentType());
            return new InputStreamWrapper((InputStream) content, this.metricsBuilder, this.timer);
        }
        this.metricsBuilder.setResponseContentType(this.connection.getContentType());
        this.metricsBuilder.setResponsePayloadBytes((long) this.connection.getContentLength());
        this.metricsBuilder.setRequestCompletedMicros(this.timer.getDurationMicros());
        this.metricsBuilder.complete();
        return content;
    }

    /**
     * Same steps as getContent(), but asks the connection for one of the given types.
     */
    public final Object getContent(Class[] clsArr) throws IOException {
        prepareRequest();
        this.metricsBuilder.setResponseCode(this.connection.getResponseCode());
        Object content;
        try {
            content = this.connection.getContent(clsArr);
        } catch (IOException e) {
            this.metricsBuilder.setRequestCompletedMicros(this.timer.getDurationMicros());
            FileOps.flush(this.metricsBuilder);
            throw e;
        }
        if (content instanceof InputStream) {
            this.metricsBuilder.setResponseContentType(this.connection.getContentType());
            return new InputStreamWrapper((InputStream) content, this.metricsBuilder, this.timer);
        }
        this.metricsBuilder.setResponseContentType(this.connection.getContentType());
        this.metricsBuilder.setResponsePayloadBytes((long) this.connection.getContentLength());
        this.metricsBuilder.setRequestCompletedMicros(this.timer.getDurationMicros());
        this.metricsBuilder.complete();
        return content;
    }

    public final long getContentLengthLong() {
        prepareRequest();
        // Below API 24 this returns 0 without calling getContentLengthLong, which
        // HttpURLConnection gains at that level.
        return Build.VERSION.SDK_INT >= 24 ? this.connection.getContentLengthLong() : 0;
    }

    public final InputStream getErrorStream() {
        prepareRequest();
        try {
            // If the code can't be read, only logger.checkDelegate is called, and the error stream
            // is still returned.
            this.metricsBuilder.setResponseCode(this.connection.getResponseCode());
        } catch (IOException e) {
            logger.checkDelegate();
        }
        InputStream errorStream = this.connection.getErrorStream();
        // A null error stream, meaning no error body, is returned unwrapped.
        return errorStream != null ? new InputStreamWrapper(errorStream, this.metricsBuilder, this.timer) : errorStream;
    }

    public final long getHeaderFieldLong(String str, long j) {
        prepareRequest();
        // Below API 24 this returns 0 rather than the default j.
        return Build.VERSION.SDK_INT >= 24 ? this.connection.getHeaderFieldLong(str, j) : 0;
    }

    public final InputStream getInputStream() throws IOException {
        prepareRequest();
        this.metricsBuilder.setResponseCode(this.connection.getResponseCode());
        // Code and content type are recorded before the body stream is opened.
        this.metricsBuilder.setResponseContentType(this.connection.getContentType());
        try {
            InputStream inputStream = this.connection.getInputStream();
            return inputStream != null ? new InputStreamWrapper(inputStream, this.metricsBuilder, this.timer) : inputStream;
        } catch (IOException e) {
            this.metricsBuilder.setRequestCompletedMicros(this.timer.getDurationMicros());
            FileOps.flush(this.metricsBuilder);
            throw e;
        }
    }

    /**
     * This does not call prepareRequest, so it records no method or start time by itself.
     */
    public final OutputStream getOutputStream() throws IOException {
        try {
            OutputStream outputStream = this.connection.getOutputStream();
            return outputStream != null ? new OutputStreamWrapper(outputStream, this.metricsBuilder, this.timer) : outputStream;
        } catch (IOException e) {
            this.metricsBuilder.setRequestCompletedMicros(this.timer.getDurationMicros());
            FileOps.flush(this.metricsBuilder);
            throw e;
        }
    }

    public final Permission getPermission() throws IOException {
        try {
            return this.connection.getPermission();
        } catch (IOException e) {
            this.metricsBuilder.setRequestCompletedMicros(this.timer.getDurationMicros());
            FileOps.flush(this.metricsBuilder);
            throw e;
        }
    }

    public final int getResponseCode() throws IOException {
        prepareRequest();
        // The response start is the elapsed duration at the first call. A first call 120000 µs
        // after the start records 120000, and later calls keep that value.
        if (this.responseStartMicros == -1) {
            this.responseStartMicros = this.timer.getDurationMicros();
            this.metricsBuilder.setResponseStartTimeMicros(this.responseStartMicros);
        }
        try {
            int responseCode = this.connection.getResponseCode();
            this.metricsBuilder.setResponseCode(responseCode);
            return responseCode;
        } catch (IOException e) {
            this.metricsBuilder.setRequestCompletedMicros(this.timer.getDurationMicros());
            FileOps.flush(this.metricsBuilder);
            throw e;
        }
    }

    public final String getResponseMessage() throws IOException {
        prepareRequest();
        if (this.responseStartMicros == -1) {
            this.responseStartMicros = this.timer.getDurationMicros();
            this.metricsBuilder.setResponseStartTimeMicros(this.responseStartMicros);
        }
        try {
            String responseMessage = this.connection.getResponseMessage();
            // The response code is recorded here too, so either accessor fills it.
            this.metricsBuilder.setResponseCode(this.connection.getResponseCode());
            return responseMessage;
        } catch (IOException e) {
            this.metricsBuilder.setRequestCompletedMicros(this.timer.getDurationMicros());
            FileOps.flush(this.metricsBuilder);
            throw e;
        }
    }

    @Override
    public final int hashCode() {
        return this.connection.hashCode();
    }

    /**
     * These accessors forward with no metrics side effects.
     */
    public final boolean getDoOutput() {
        return this.connection.getDoOutput();
    }

    public final String getRequestMethod() {
        return this.connection.getRequestMethod();
    }

    @Override
    public final String toString() {
        // Identity methods forward to the connection, so the wrapper compares and prints as the
        // connection does.
        return this.connection.toString();
    }
}
