package app.result;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

import account.ui.AccountSettingsDialog;
import app.remote.ApiResult;
import app.remote.ErrorCallback;

/**
 * Result of a change made from the account settings (an alias removed): an error the caller has
 * not handled is shown on the settings dialog; a success needs nothing here, the new profile
 * reaches the dialog through the profileChanged event.
 */
public final class ResultHandler implements ErrorCallback {

    public final AccountSettingsDialog dialog;

    public ResultHandler(AccountSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onResult(ApiException error, boolean handled) {
        ApiErrorCode code = ApiResult.toErrorCode(error);
        if (code != null && !handled) {
            dialog.showApiError(code);
        }
    }
}
