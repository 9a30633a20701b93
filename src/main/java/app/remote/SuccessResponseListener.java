/*
 * Receives a parsed JSON response from Volley and passes its handling to a ResponseRunnable via
 * postOrQueue, so parsing, retry decisions and the callback run on the main thread or wait in the
 * debug queue.
 */
package app.remote;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

public final class SuccessResponseListener implements Response.Listener {
    public final ApiClient.RemoteCall call;
    public final ResultCallback callback;
    public final Map headers;
    public SuccessResponseListener(ApiClient.RemoteCall remoteCall, Map map, ResultCallback resultCallback) {
        this.call = remoteCall;
        this.headers = map;
        this.callback = resultCallback;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(Object obj) {
        ApiClient.RemoteCall remoteCall = this.call;
        Map map = this.headers;
        ResultCallback resultCallback = this.callback;
        JSONObject jSONObject = (JSONObject) obj;
        remoteCall.getClass();
        // The header map is the one the VolleyRequest filled in parseNetworkResponse, so it
        // becomes the result's extras.
        remoteCall.postOrQueue(new ResponseRunnable(remoteCall, jSONObject, map, resultCallback));
    }
}
