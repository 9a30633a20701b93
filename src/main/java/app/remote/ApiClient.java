/*
 * Turns calls on service interfaces into HTTP POST requests against one base URL, and sends the
 * constructor's client parameters as request headers. Calling a @Command method on a proxy from
 * getService only records the method and its arguments in a thread-local, so createCall must
 * follow on the same thread. A RemoteCall runs either asynchronously through Volley, with results
 * posted to the main thread, or blocking through executeSync. Both paths parse the JSON reply into
 * an ApiResult and retry while the server supplies a non-negative retry delay and retryCount
 * lasts.
 */
package app.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.CommandClient;
import com.fenlerel.connect.common.io.ServerErrorContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import app.concurrent.BackgroundThread;
import app.concurrent.CallbackQueue;
import app.connect.login.FeatureFlags;
import org.json.JSONException;
import org.json.JSONObject;
import app.connect.ConnectLog;
import td.RequestQueueHolder;
import app.util2.DialogUtils;

public final class ApiClient {
    /**
     * Non-null only in debug builds with logs enabled; postOrQueue holds callbacks here for
     * methods whose block-<name> flag is set.
     */
    @Nullable
    public static CallbackQueue callbackQueue;
    /**
     * Client parameters shared by reference with every call this client creates; RemoteCall sends
     * them as HTTP headers.
     */
    public HashMap params;
    public String baseUrl;
    /**
     * Caches one proxy per interface class; access is guarded by getService's synchronization.
     */
    public HashMap proxies = new HashMap();
    public final ThreadLocal<MethodCall> currentCall = new ThreadLocal<>();

    /**
     * Repeated requests for the same interface return the same proxy; its methods return null and
     * serve only to record the call.
     */
    public final synchronized <P> P getService(Class<P> cls) {
        P p = (P) this.proxies.get(cls);
        if (p == null) {
            p = (P) Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, new ProxyHandler());
            this.proxies.put(cls, p);
        }
        return p;
    }

    static {
        // Callbacks can be held back only in debug builds with logs enabled; otherwise
        // callbackQueue stays null and postOrQueue always posts to the main thread.
        if (FeatureFlags.debugMode && BaseApplication.isLogsEnabled()) {
            callbackQueue = new CallbackQueue();
            BaseApplication.registerReceiverSafely(new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    callbackQueue.flushPending();
                }
            }, new IntentFilter("unblock"));
        } else {
            callbackQueue = null;
        }
    }

    /**
     * Arguments in order: base URL, app, push token, language, account, token; a null language
     * falls back to DialogUtils.getLanguage(), and the assertion expects a non-empty push token.
     */
    public ApiClient(String str, String str2, String str3, @Nullable String str4, String str5, String str6) {
        this.baseUrl = str;
        String valueOf = String.valueOf(DialogUtils.getClientVersion());
        if (str4 == null) {
            str4 = DialogUtils.getLanguage();
        }
        HashMap hashMap = new HashMap();
        this.params = hashMap;
        hashMap.put("app", str2);
        this.params.put("lang", str4);
        this.params.put("pushtkn", str3);
        this.params.put("account", str5);
        this.params.put("tkn", str6);
        this.params.put("clv", valueOf);
        this.params.put("gdpr", "true");
        Debug.checkAssertReport(!TextUtils.isEmpty(str3));
    }

    public final ApiCall createCall() {
        String str = this.baseUrl;
        HashMap hashMap = this.params;
        MethodCall methodCall = this.currentCall.get();
        return new RemoteCall(str, hashMap, methodCall.method, methodCall.args);
    }

    /**
     * Method and arguments captured by ProxyHandler; args is null for a no-argument method, as the
     * JDK proxy passes it.
     */
    public static final class MethodCall {
        public Object[] args;
        public java.lang.reflect.Method method;

        public MethodCall(java.lang.reflect.Method method, Object[] objArr) {
            this.method = method;
            this.args = objArr;
        }
    }

    /**
     * Holds what one request needs: endpoint, header map, the interface method and its arguments.
     */
    public abstract class ApiMethod<T> extends ApiCall<T> {
        public final Object[] args;
        public final java.lang.reflect.Method method;
        /**
         * The retry budget is shared by the sync and async paths and is never reset, so the same
         * call object loses retries across dispatches; 3 allows three retries after the first
         * attempt.
         */
        public int retryCount = 3;
        public final Map<String, String> headers;
        public final String url;

        public ApiMethod(String str, Map<String, String> map, java.lang.reflect.Method method, Object[] objArr) {
            this.url = str;
            this.headers = map;
            this.method = method;
            this.args = objArr;
        }
    }

    public final class ProxyHandler implements InvocationHandler {
        public ProxyHandler() {
        }

        @Override
        public final Object invoke(Object obj, java.lang.reflect.Method method, Object[] objArr) throws Throwable {
            if (method.getAnnotation(Command.class) != null) {
                ApiClient.this.currentCall.set(new MethodCall(method, objArr));
            }
            return null;
        }
    }

    public final class RemoteCall<T> extends ApiMethod<T> {
        /**
         * When true, enqueue cancels all queued requests tagged with this method's name before
         * adding the new one.
         */
        public boolean cancelPrevious = false;

        /**
         * Form-encoded POST whose body comes from the request entity and whose headers are the
         * client params; response headers are copied into the caller's map.
         */
        public final class VolleyRequest extends Request {
            public final Response.Listener<JSONObject> callback;
            public boolean highPriority;
            public Map<String, String> responseHeaders;
            public CommandClient.Request requestEntity;

            public VolleyRequest(String url2, CommandClient.Request requestEntity, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> responseHeaders) {
                super(Request.Method.POST, url2, errorListener);
                this.requestEntity = requestEntity;
                this.callback = listener;
                this.responseHeaders = responseHeaders;
                // The priority comes from a thread-local on the constructing thread, so it follows
                // whichever thread builds the request.
                Boolean bool = RequestQueueHolder.highPriority.get();
                this.highPriority = bool != null ? bool.booleanValue() : false;
                setShouldCache(false);
                // 60 s timeout, zero retries, backoff 1.0: Volley itself never retries, so retries
                // come only from the server's retry delay.
                setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            }

            @Override
            public final void cancel() {
                super.cancel();
                ConnectLog.log("Cancel request:", this);
                // A blocking caller waits on the future, so wake it with an error.
                if (this.callback instanceof RequestFuture) {
                    ((RequestFuture) this.callback).onErrorResponse(new VolleyError("Request cancelled"));
                }
            }

            @Override
            public final void deliverResponse(Object obj) {
                JSONObject jSONObject = (JSONObject) obj;
                // The cast holds because parseNetworkResponse only produces JSONObject results.
                this.callback.onResponse(jSONObject);
            }

            @Override
            public final Request.Priority getPriority() {
                // Without the high-priority thread flag, Volley's default priority applies.
                if (this.highPriority) {
                    return Request.Priority.HIGH;
                }
                return super.getPriority();
            }

            @Override
            public final Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes these as the POST body.
                return this.requestEntity.getParameters();
            }

            @Override
            public final Map<String, String> getHeaders() throws AuthFailureError {
                // This map holds the client params (app, lang, tokens, client version), so they
                // travel as headers on every call.
                return RemoteCall.this.headers;
            }

            @Override
            public final Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
                try {
                    // The charset comes from the Content-Type header and defaults to UTF-8.
                    String str = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                    // Copied before JSON parsing, so a body that fails to parse still leaves the
                    // headers in the caller's map.
                    this.responseHeaders.putAll(networkResponse.headers);
                    return Response.success(new JSONObject(str), HttpHeaderParser.parseCacheHeaders(networkResponse));
                } catch (UnsupportedEncodingException | JSONException e) {
                    // A bad charset or invalid JSON becomes a ParseError, which reaches the error
                    // listener or the future.
                    return Response.error(new ParseError(e));
                }
            }
        }

        public RemoteCall(String str, Map<String, String> map, java.lang.reflect.Method method, Object[] objArr) {
            super(str, map, method, objArr);
        }

        /**
         * z becomes the show_ui_error extra of the API_ERROR broadcast; map is attached as extras
         * to both success and ApiException results.
         */
        public final ApiResult<T> parseResponse(JSONObject jSONObject, Map<String, String> map, boolean z) {
            try {
                ConnectLog.log("Volley response: ", jSONObject.toString());
                // resolveBody yields the method's result or throws ApiException, which is handled
                // below.
                Object resolveBody = CommandClient.resolveBody(jSONObject, this.method);
                ConnectLog.log("http execute done", resolveBody);
                ApiResult<T> apiResult = new ApiResult<>((T) resolveBody);
                apiResult.extras = map;
                return apiResult;
            } catch (ApiException e) {
                ConnectLog.log("http execute done", "failed", e, e.getApiErrorCode());
                ApiErrorCode apiErrorCode = e.getApiErrorCode();
                // These seven codes concern tokens, accounts or validation; only they trigger the
                // API_ERROR broadcast, and z2 is also passed into the ApiResult.
                ApiErrorCode[] apiErrorCodeArr = {ApiErrorCode.tokenNotFound, ApiErrorCode.refreshTokenFailed, ApiErrorCode.appAccountNotFound, ApiErrorCode.refreshTokenNotFound, ApiErrorCode.couldNotRefreshToken, ApiErrorCode.accountNotFound, ApiErrorCode.wrongValidationCode};
                boolean z2 = apiErrorCode.in(apiErrorCodeArr);
                if (z2) {
                    ApiErrorCode apiErrorCode2 = e.getApiErrorCode();
                    Intent intent = new Intent();
                    intent.putExtra("api_error_code", apiErrorCode2);
                    intent.putExtra("show_ui_error", z);
                    // For accountNotFound, the receiver is also told not to prefill the account.
                    if (ApiErrorCode.accountNotFound == apiErrorCode2) {
                        intent.putExtra("should_prefil_account", false);
                    }
                    BroadcastHelper.send(BroadcastHelper.Type.API_ERROR, intent);
                }
                ApiResult<T> apiResult2 = new ApiResult<>(null, e, z2);
                apiResult2.extras = map;
                return apiResult2;
            } catch (Throwable th) {
                ConnectLog.log("error remote method", th);
                return new ApiResult<>(null, new ApiException(ApiErrorCode.clientError, th), false);
            }
        }

        /**
         * A single blocking attempt; every failure is returned as a clientError result rather than
         * thrown.
         */
        public final ApiResult<T> invokeOnce(boolean z) {
            try {
                ConnectLog.log("executing method", this.method);
                Hashtable hashtable = new Hashtable();
                CommandClient.Request buildRequestEntity = CommandClient.buildRequestEntity(this.method, this.args);
                // This one method name goes through OkHttp's HttpPoster instead of Volley, with
                // the same URL, parameters and headers.
                if (this.method.getName().equalsIgnoreCase("searchWithNativesQuick")) {
                    JSONObject postForm = HttpPoster.postForm(this.url, buildRequestEntity.getParameters(), this.headers, hashtable);
                    return parseResponse(postForm, hashtable, z);
                }
                RequestFuture<JSONObject> newFuture = RequestFuture.newFuture();
                VolleyRequest volleyRequest = new VolleyRequest(this.url, buildRequestEntity, newFuture, newFuture, hashtable);
                volleyRequest.setTag(this.method.getName());
                enqueue(volleyRequest);
                // get() has no timeout of its own; the wait ends with the response, Volley's 60 s
                // socket timeout, or cancel().
                return parseResponse(newFuture.get(), hashtable, z);
            } catch (Throwable th) {
                ConnectLog.log("error remote method", th);
                // A Volley timeout arrives wrapped in ExecutionException; it is rewrapped as an
                // IOException before it becomes the clientError cause.
                if ((th instanceof ExecutionException) && (th.getCause() instanceof TimeoutError)) {
                    th = new IOException(th.getCause());
                }
                return new ApiResult<>(null, new ApiException(ApiErrorCode.clientError, th), false);
            }
        }

        /**
         * Only results with a server error context are reported: code and method on the first
         * line, then payload and server trace.
         */
        public final void logServerError(ApiResult<T> apiResult) {
            ServerErrorContext serverErrorContext = apiResult.error.getServerErrorContext();
            if (serverErrorContext == null) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(serverErrorContext.getCode());
            sb.append(" ");
            sb.append(serverErrorContext.getMethod());
            sb.append("\n");
            sb.append(serverErrorContext.getPayload());
            sb.append("\n");
            sb.append(serverErrorContext.getSrvTrace());
            Debug.reportError(sb.toString());
        }

        /**
         * Results go to the main thread, except that in debug builds a "block-<method name>"
         * feature flag parks them in the queue's pending list, locked on the queue, until an
         * "unblock" broadcast flushes it.
         */
        public final void postOrQueue(Runnable runnable) {
            CallbackQueue callbackQueue2 = ApiClient.callbackQueue;
            if (callbackQueue2 != null && FeatureFlags.isSet("block-" + this.method.getName())) {
                synchronized (callbackQueue2) {
                    callbackQueue2.pending.add(runnable);
                }
            } else {
                BaseApplication.mainHandler.post(runnable);
            }
        }

        /**
         * Returns the server's retry-after value, used as milliseconds by SystemClock.sleep and
         * postDelayed, or -1 when there is no error, context or value, or the value is negative;
         * for example, 2000 means wait 2 s and try again, and -1 stops retrying.
         */
        public final long getRetryDelay(ApiResult<T> apiResult) {
            if (apiResult.error == null || apiResult.error.getServerErrorContext() == null || apiResult.error.getServerErrorContext().getRetryAfter() == null || apiResult.error.getServerErrorContext().getRetryAfter().longValue() < 0) {
                return -1L;
            }
            return apiResult.error.getServerErrorContext().getRetryAfter().longValue();
        }

        /**
         * Returns as soon as the request is queued and the listeners report later; a failure while
         * building the request is reported at once on the calling thread, not through postOrQueue.
         */
        public final void executeAsync(final ResultCallback<T> resultCallback) {
            try {
                final Hashtable hashtable = new Hashtable();
                ConnectLog.log("async executing method", this.method);
                CommandClient.Request buildRequestEntity = CommandClient.buildRequestEntity(this.method, this.args);
                // The same hashtable goes to the request, which fills it with response headers,
                // and to the success listener, which passes it on as the result's extras.
                VolleyRequest volleyRequest = new VolleyRequest(this.url, buildRequestEntity, new SuccessResponseListener(this, hashtable, resultCallback), new ErrorResponseListener(this, resultCallback), hashtable);
                volleyRequest.setTag(this.method.getName());
                enqueue(volleyRequest);
            } catch (Throwable th) {
                Debug.assertCause(th);
                ConnectLog.log("error remote method", th);
                resultCallback.onResult(new ApiResult<>(null, new ApiException(ApiErrorCode.clientError, th), false));
            }
        }

        /**
         * Without a startAction, executeAsync runs on the caller's thread; with one, the request
         * is built only after the action has finished.
         */
        @Override
        public final void dispatch(final ResultCallback<T> resultCallback) {
            Runnable runnable = this.startAction;
            if (runnable == null) {
                executeAsync(resultCallback);
            } else {
                // run the start action off the main thread before sending the request
                new BackgroundThread() {
                    @Override
                    public final void runTask() {
                        // The field is read again here, so clearing startAction before the thread
                        // runs skips the action.
                        Runnable startAction = RemoteCall.this.startAction;
                        if (startAction != null) {
                            startAction.run();
                        }
                        RemoteCall.this.executeAsync(resultCallback);
                    }
                }.start();
            }
        }

        public final void enqueue(VolleyRequest volleyRequest) {
            // All requests share one queue; tags are method names, so cancelPrevious also drops
            // pending calls of the same method made through other RemoteCall objects.
            RequestQueue requestQueue = RequestQueueHolder.getInstance().getRequestQueue();
            if (this.cancelPrevious) {
                requestQueue.cancelAll(volleyRequest.getTag());
            }
            requestQueue.add(volleyRequest);
        }

        /**
         * Must run off the main thread because invokeOnce blocks; for example, with retryCount 3
         * and a server asking each time to retry after 500 ms, it sleeps 500 ms three times, makes
         * four attempts and returns the last result, leaving retryCount at -1.
         */
        @Override
        public final ApiResult<T> executeSync(boolean z) {
            Debug.checkAssert(Looper.getMainLooper().getThread() != Thread.currentThread());
            ApiResult<T> invokeOnce = invokeOnce(z);
            long retryDelay = getRetryDelay(invokeOnce);
            ConnectLog.log("sync executing method", this.method, "error", invokeOnce.getErrorCode(), "retryAfter", Long.valueOf(retryDelay), "retryCount", Integer.valueOf(this.retryCount));
            while (retryDelay >= 0) {
                int i = this.retryCount;
                this.retryCount = i - 1;
                if (i <= 0) {
                    break;
                }
                SystemClock.sleep(retryDelay);
                invokeOnce = invokeOnce(z);
                retryDelay = getRetryDelay(invokeOnce);
                ConnectLog.log("sync executing method", this.method, "error", invokeOnce.getErrorCode(), "retryAfter", Long.valueOf(retryDelay), "retryCount", Integer.valueOf(this.retryCount));
            }
            // Only the final result's server error is reported, not those of earlier attempts.
            if (invokeOnce.getErrorCode() == ApiErrorCode.serverError) {
                logServerError(invokeOnce);
            }
            return invokeOnce;
        }
    }
}
