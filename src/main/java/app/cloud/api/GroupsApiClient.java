/*
 * Holds a caller-supplied ApiConnection and exposes a Groups service obtained from the
 * connection's builder through getService on each call.
 */
package app.cloud.api;

import app.connect.login.ApiConnection;

import com.fenlerel.connect.common.api.Groups;


public final class GroupsApiClient extends ApiServiceBase implements GroupsApi {

    public Groups groupsService() { return service.builder.getService(Groups.class); }

    public GroupsApiClient(ApiConnection service) {
        super(service);
    }
}
