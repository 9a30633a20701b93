/*
 * Runnable that performs one of two deferred jobs chosen by taskType, casting its untyped fields
 * to what that job needs. Type 0 finishes a token login on a ConnectManager callback's owner; any
 * other type runs an advanced file search and stores the resulting Pager into an array passed as
 * target.
 */
package app.connect.login;

import app.cloud.api.CloudCallTask;
import app.remote.ErrorCallback;
import app.remote.ApiResult;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.beans.ConnectType;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.SearchRequest;
import files.api.FilesApi;

public final class ConnectTask implements Runnable {

    public final int                             taskType;
    public final Object                         target;
    public final Object                         api;
    public final Object                         argument;

    public ConnectTask(Object target, Object api, Object argument, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.api    = api;
        this.argument = argument;
    }

    @Override
    public void run() {
        // With type 0, target is an ApiTokenCallback, api an ApiToken and argument an ApiResult;
        // otherwise target is a Pager array, api a FilesApi and argument a SearchRequest, and a
        // wrong pairing throws ClassCastException.
        switch (taskType) {
            case 0: {
                ConnectManager.ApiTokenCallback callback = (ConnectManager.ApiTokenCallback) target;
                ApiToken token = (ApiToken) api;
                ApiResult result = (ApiResult) argument;
                ConnectType.getTypeAsString(token.getProfile().getConnectType());
                callback.owner.dispatchEvent(ConnectEvent.Type.loggedIn, callback.tag, callback.event);
                // With sync disabled, loginSyncComplete is dispatched directly right after
                // loggedIn; otherwise a sync is triggered in its place.
                if (callback.owner.isSyncEnabled()) {
                    ConnectManager.triggerSync(callback.owner, true, callback.tag);
                } else {
                    callback.owner.dispatchEvent(ConnectEvent.Type.loginSyncComplete, callback.tag, null);
                }
                ErrorCallback errorCallback = callback.callback;
                // The callback may be null. When present, it gets the error and flag after both
                // events.
                if (errorCallback != null) {
                    errorCallback.onResult(result.error, result.flag);
                }
            }
            break;
            // The target array serves as an out parameter: element 0 receives the Pager returned
            // by executing the search call.
            default:
                (((Pager[]) target))[0] = (Pager) ((CloudCallTask) (Object) ((FilesApi) api)
                        .searchAdv((SearchRequest) argument)).execute();

        }
    }
}
