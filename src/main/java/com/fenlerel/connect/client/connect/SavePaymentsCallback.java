/*
 * Delivers the outcome of a batch save of payments to each payment's account callback, matching
 * requests to the result map by payment id. A failed call or a null map fails every request.
 * Otherwise each status becomes success, login-ready, an account error carrying the other user's
 * id, or an error. When the batch mixes accepted payments with payments owned by another user, one
 * analytics event records the current account, every payment id and each other user id.
 */
package com.fenlerel.connect.client.connect;

import android.util.Pair;

import com.fenlerel.android.AppLog;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;

import connectcore.ConnectUser;

import app.remote.ApiResult;
import app.remote.ResultCallback;

public final class SavePaymentsCallback implements ResultCallback<Map<String, Payments.SavePaymentResult>>
{
    public final ConnectManager owner;
    public final List<Pair<Payments.PaymentIn, ILogin.LoginCallbacks.AccountCallback>> requests;

    public SavePaymentsCallback(ConnectManager owner, List<Pair<Payments.PaymentIn, ILogin.LoginCallbacks.AccountCallback>> requests)
    {
        this.owner = owner;
        this.requests = requests;
    }

    @Override
    public boolean isReady()
    {
        return true;
    }

    @Override
    public void onResult(ApiResult<Map<String, Payments.SavePaymentResult>> result)
    {
        AppLog.log("query responded");
        // A failure at the call level hands the same error object to every callback.
        if (!result.isSuccess())
        {
            for (Pair<Payments.PaymentIn, ILogin.LoginCallbacks.AccountCallback> request : requests)
                request.second.onError(result.error);
            return;
        }

        Map<String, Payments.SavePaymentResult> map = result.value;
        if (map == null)
        {
            for (Pair<Payments.PaymentIn, ILogin.LoginCallbacks.AccountCallback> request : requests)
                request.second.onError(new ApiException(ApiErrorCode.wipError));
            return;
        }

        // These flags track whether the batch mixed accepted payments with payments tied to
        // another account. Only that mix triggers the analytics event below.
        boolean atLeastOneOk = false;
        boolean atLeastOneAnotherUser = false;

        for (Pair<Payments.PaymentIn, ILogin.LoginCallbacks.AccountCallback> request : requests)
        {
            String paymentId = request.first.getId();
            Payments.SavePaymentResult paymentResult = map.get(paymentId);
            ILogin.LoginCallbacks.AccountCallback callback = request.second;

            // A payment missing from the response map is reported as wipError to that request
            // alone, and the loop moves on to the next one.
            if (paymentResult == null)
            {
                callback.onError(new ApiException(ApiErrorCode.wipError));
                continue;
            }

            Payments.SavePaymentResult.Status status = paymentResult.getStatus();
            if(status == null)
            {
                callback.onError(new ApiException(ApiErrorCode.wipError));
                continue;
            }

            switch (status)
            {
                case ok:
                    callback.onSuccess();
                    atLeastOneOk = true;
                    break;

                // A payment already saved for this user still counts as accepted for the batch,
                // but its callback gets onLoginReady instead of onSuccess.
                case paymentAlreadyExistsForThisUser:
                    callback.onLoginReady();
                    atLeastOneOk = true;
                    break;

                case paymentAlreadyExistsForAnotherUser:
                    callback.onAccountError(paymentResult.getAnotherUserId());
                    atLeastOneAnotherUser = true;
                    break;

                case invalidPayment:
                    callback.onError(new ApiException(ApiErrorCode.invalidPayment));
                    break;

                default:
                    callback.onError(new ApiException(ApiErrorCode.wipError));
            }

            // This is not logged for requests that took the continue branches above.
            AppLog.log("query result finished");
        }

        if(atLeastOneOk && atLeastOneAnotherUser)
        {
            // The list keeps request order. The user id stays null unless that payment belongs to
            // another user, which lets the loop below tell the two cases apart.
            List<Pair<String, String>> paymentsAndUsers = new ArrayList<>();
            for (Pair<Payments.PaymentIn, ILogin.LoginCallbacks.AccountCallback> request : requests)
            {
                String paymentId = request.first.getId();
                Payments.SavePaymentResult paymentResult = map.get(paymentId);
                String userId = null;
                if (paymentResult != null && Payments.SavePaymentResult.Status.paymentAlreadyExistsForAnotherUser == paymentResult.getStatus())
                    userId = paymentResult.getAnotherUserId();

                paymentsAndUsers.add(new Pair<>(paymentId,userId));
            }

            ConnectUser currentUser = owner.currentUser;
            // With no current user, the account parameter is null.
            String userId = currentUser != null ? currentUser.getAccountId() : null;

            AnalyticsEvent event = Analytics.createEvent("many_payments_and_accounts");
            event.putParam("account", userId);

            // Payment and other-user indices count separately. For example, three payments where
            // only the second belongs to another user produce payment_0, payment_1, payment_2 and
            // anotherUser_0.
            int paymentIdx = 0;
            int userIdIdx = 0;
            for (Pair<String, String> paymentAndUser : paymentsAndUsers)
            {
                String paymentId = paymentAndUser.first;
                String anotherUserId = paymentAndUser.second;

                // Locale.ENGLISH keeps the digits in the parameter names ASCII whatever the device
                // locale.
                event.putParam(String.format(Locale.ENGLISH,"payment_%d",paymentIdx++), paymentId);

                if(anotherUserId != null)
                    event.putParam(String.format(Locale.ENGLISH,"anotherUser_%d",userIdIdx++), anotherUserId);
            }

            event.dispatch();
        }
    }
}
