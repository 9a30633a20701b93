package app.cloud.api;

import com.fenlerel.connect.common.api.Groups;

import app.prefs.ResultToken;

/**
 * The groups (chats) service of the signed-in user: a call is made on groupsService() and turned
 * into a task with toTask.
 */
public interface GroupsApi {
    Groups groupsService();

    <T> ResultToken<T> toTask(T value);
}
