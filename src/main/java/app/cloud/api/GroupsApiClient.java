package app.cloud.api;

import app.connect.login.GroupsConnection;

import com.fenlerel.connect.common.api.Groups;

import app.cloud.api.GroupsApi;

public final class GroupsApiClient extends ApiServiceBase implements GroupsApi {

    /**
     * Each call asks the builder for a Groups service.
     */
    public Groups groupsService() { return service.builder.create(Groups.class); }

    public GroupsApiClient(GroupsConnection service) {
        super(service);
    }
}
