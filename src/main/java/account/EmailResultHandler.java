package account;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;

import account.ui.AddEmailDialog;
import app.remote.ApiResult;
import app.remote.ErrorCallback;

/**
 * Result of saving an email address from AddEmailDialog. A null error code means success. A
 * duplicate result with any other error stays silent, while the two known codes are shown even for
 * duplicates.
 */
public final class EmailResultHandler implements ErrorCallback {
    public final AddEmailDialog dialog;
    /**
     * The dialog's input type (AddEmailDialog.TYPE_EMAIL).
     */
    public final int type;

    public EmailResultHandler(AddEmailDialog dialog, int type) {
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onResult(ApiException apiException, boolean isDuplicate) {
        ApiErrorCode errorCode = ApiResult.toErrorCode(apiException);
        if (errorCode == null) {
            dialog.getRootDialog().onShown();
            dialog.dismissParent();
            BaseApplication.showLongToast(R.string.validation_resend_success_2_short);
        } else if (errorCode == ApiErrorCode.identityAlreadyExists) {
            dialog.showMessageRes(R.string.email_already_used_message);
        } else if (errorCode == ApiErrorCode.invalidEmail) {
            dialog.showMessageRes(R.string.invalid_email_v2);
        } else if (!isDuplicate) {
            dialog.showApiError(errorCode);
        }
    }
}
