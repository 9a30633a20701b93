/*
 * Saves profile metadata: the map goes to the Profile service from the inherited service builder,
 * and toTask turns the pending call into a ResultToken that carries no value.
 */
package app.cloud.api;

import app.connect.login.ApiConnection;
import app.prefs.ResultToken;

import com.fenlerel.connect.common.api.Profile;

import java.util.Map;

public final class ProfileSaver extends ApiServiceBase {

    public ProfileSaver(ApiConnection connection) {
        super(connection);
    }

    public ResultToken<Void> saveMetadata(Map<String, String> metadata) {
        return toTask(service.builder.getService(Profile.class).saveMeta(metadata));
    }
}
