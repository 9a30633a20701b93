/*
 * When a request succeeds, saves the text held in dataBuilder under the group id in the
 * "data_sent" preferences. The builder is read at success time, so text appended after
 * construction is included, and an empty builder stores nothing.
 */
package app.chat;

import android.text.TextUtils;

import app.prefs.ApiCallback;
import com.fenlerel.connect.common.io.ApiException;
import prefs.PrefsStore;

public final class DataSentCallback implements ApiCallback {

    public final String groupId;
    public final StringBuilder dataBuilder;

    public DataSentCallback(String groupId, StringBuilder dataBuilder) {
        this.groupId = groupId;
        this.dataBuilder = dataBuilder;
    }

    @Override
    public void onSuccess(Object result) {
        String sentData = dataBuilder.toString();
        if (!TextUtils.isEmpty(sentData)) {
            PrefsStore.putString(PrefsStore.getPrefs("data_sent"), groupId, sentData);
        }
    }

    @Override
    public void onError(ApiException e) {
        // failures are ignored
    }
}
