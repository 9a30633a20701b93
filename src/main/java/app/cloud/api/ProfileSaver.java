package app.cloud.api;

import app.connect.login.ServiceConfig;
import app.prefs.ResultToken;

import com.fenlerel.connect.common.api.Profile;

import java.util.Map;

public final class ProfileSaver extends ApiServiceBase {

    public ProfileSaver(ServiceConfig config) {
        super(config);
    }

    /**
     * Wraps the Profile saveMeta call for this metadata map in a ResultToken through toTask.
     */
    public ResultToken<Void> saveMetadata(Map<String, String> metadata) {
        return toTask(config.apiFactory.create(Profile.class).saveMeta(metadata));
    }
}
