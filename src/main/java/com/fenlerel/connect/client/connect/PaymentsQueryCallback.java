/*
 * Receives the server's per-payment save results and hands each one to the account callback paired
 * with that payment. A failed request or a missing result map fails every callback at once.
 * Otherwise each payment's status, found by its id, picks exactly one callback method. A second
 * pass over the same list sends an analytics event, but only when the batch both succeeded or was
 * already paid for this user and also held a payment owned by another user.
 */
package com.fenlerel.connect.client.connect;

import android.util.Pair;

import analytics2.AnalyticsEvent;
import analytics2.Analytics;

import com.fenlerel.android.TraceUtils;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import results.ConnectResult;
import results.ResultCallback;

/**
 * Used to report all errors, and send analytics for queried payment ids
 */
public class PaymentsQueryCallback implements ResultCallback<Map<String, Payments.SavePaymentResult>>
{
    public final FenleRelConnect owner;

    /**
     * Each element must be an android.util.Pair whose first is a Payments.PaymentIn and whose
     * second is an AccountCallback, or the casts in onResult throw ClassCastException.
     */
    public final List paymentPairs; // <Payment, AccountCallback>

    public PaymentsQueryCallback(FenleRelConnect connect, List paymentPairs)
    {
        owner = connect;
        this.paymentPairs = paymentPairs;
    }

    @Override
    public boolean isUiCallback()
    {
        return true;
    }

    @Override
    public void onResult(ConnectResult<Map<String, Payments.SavePaymentResult>> result)
    {
        TraceUtils.logTrace("query responded");

        // A failed request passes its own error to every paired callback, and no analytics are
        // sent.
        if (!result.isSuccess())
        {
            for (Object p : paymentPairs)
            {
                Pair pair = (Pair) p;
                ILogin.LoginCallbacks.AccountCallback callback = (ILogin.LoginCallbacks.AccountCallback) pair.second;
                callback.onError(result.error);
            }

            // no recovery from error
            return;
        }

        Map<String, Payments.SavePaymentResult> map = result.value;
        // A success carrying a null map also fails every callback, here with wipError.
        if (map == null)
        {
            for (Object p : paymentPairs)
            {
                Pair pair = (Pair) p;
                ILogin.LoginCallbacks.AccountCallback callback = (ILogin.LoginCallbacks.AccountCallback) pair.second;
                callback.onError(new ApiException(ApiErrorCode.wipError));
            }

            // not recoverable
            return;
        }

        // Set by ok or paymentAlreadyExistsForThisUser; the flag below is set by
        // paymentAlreadyExistsForAnotherUser; both must be true for the analytics pass.
        boolean alrady_paid = false;

        boolean already_paid_other_user = false;
        for (Object p : paymentPairs)
        {
            Pair pair = (Pair) p;

            Payments.PaymentIn payment = (Payments.PaymentIn) pair.first;
            // A missing entry or a null status gives only that callback wipError, and continue
            // skips the trace at the end of the loop body, so the remaining payments are still
            // handled.
            Payments.SavePaymentResult paymentResult = map.get(payment.getId());
            ILogin.LoginCallbacks.AccountCallback callback = (ILogin.LoginCallbacks.AccountCallback) pair.second;

            if (paymentResult == null)
            {
                callback.onError(new ApiException(ApiErrorCode.wipError));
                continue;
            }

            Payments.SavePaymentResult.Status stats = paymentResult.getStatus();
            if (stats == null)
            {
                callback.onError(new ApiException(ApiErrorCode.wipError));
                continue;
            }

            switch (stats)
            {
                case ok:
                    callback.onSuccess();
                    alrady_paid = true;
                    break;
                case paymentAlreadyExistsForThisUser:
                    callback.onAlreadyPaid();
                    alrady_paid = true;
                    break;
                case paymentAlreadyExistsForAnotherUser:
                    String anotherUserId = paymentResult.getAnotherUserId();

                    callback.onPaidByAnotherUser(anotherUserId);
                    already_paid_other_user = true;
                    break;
                // invalidPayment gets its own error code; any other status falls through to
                // wipError.
                case invalidPayment:
                    callback.onError(new ApiException(ApiErrorCode.invalidPayment));
                    break;
                default:
                    callback.onError(new ApiException(ApiErrorCode.wipError));
                    break;
            }

            TraceUtils.logTrace("query result finished");
        }

        if (alrady_paid && already_paid_other_user)
        {
            // Builds one entry per pair in list order; the second value is set only for
            // paymentAlreadyExistsForAnotherUser and is null otherwise, including when the result
            // is missing.
            ArrayList< Pair<String, String> > paymentAnUsers = new ArrayList<>();
            for (Object p : paymentPairs)
            {
                Pair pair = (Pair) p;
                Payments.PaymentIn payment = (Payments.PaymentIn) pair.first;
                String paymentId = payment.getId();

                Payments.SavePaymentResult savePaymentResult = map.get(paymentId);
                String anotherUserId = null;
                if(savePaymentResult!=null)
                {
                    Payments.SavePaymentResult.Status status = savePaymentResult.getStatus();
                    if(Payments.SavePaymentResult.Status.paymentAlreadyExistsForAnotherUser == status)
                    {
                        anotherUserId = savePaymentResult.getAnotherUserId();
                    }
                }

                Pair<String, String> pair1 = new Pair<>(paymentId, anotherUserId);
                paymentAnUsers.add(pair1);
            }

            // The account parameter is null when no user is signed in.
            String currentUserId = owner.currentUser!=null ? owner.currentUser.getUserId() : null;

            AnalyticsEvent ev = Analytics.createEvent("many_payments_and_accounts");
            ev.putParam("account", currentUserId);

            // i counts every payment but j only those owned by another user, so the two index
            // series drift apart: three payments where only the second belongs to another user
            // give payment_0, payment_1, payment_2 and a single anotherUser_0 holding the second
            // payment's owner.
            int i = 0;
            int j = 0;
            for (Pair<String, String> pair : paymentAnUsers)
            {
                String paymentId = pair.first;
                String anotherUserId = pair.second;
                ev.putParam(String.format(Locale.ENGLISH, "payment_%d", i++), paymentId);
                if(anotherUserId!=null)
                    ev.putParam(String.format(Locale.ENGLISH, "anotherUser_%d", j++), anotherUserId);
            }
            // Sent once, after every parameter has been added.
            ev.sendMsEvent();
        }
    }
}
