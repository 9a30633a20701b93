/*
 * Links the Play services SMS Retriever to verification dialogs. requestSmsRetrieval removes the
 * stored lastSmsKey message before starting a retrieval, so a dialog cannot pick up an older SMS
 * meanwhile. onReceive handles the broadcast that retrieval produces. smsListeners is a shared
 * static list that onReceive reads, each entry a WeakReference to a dialog.
 */
package com.fenlerel.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.fenlerel.connect.common.util.SmsContentUtil;
import com.fenlerel.soldatra.R;

import account.ui.SmsVerificationDialog;

import prefs.PrefsStore;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SmsRetrieverReceiver extends BroadcastReceiver {

    /**
     * Copy-on-write, so iteration in onReceive sees a fixed snapshot even if entries are added or
     * removed meanwhile.
     */
    public static CopyOnWriteArrayList smsListeners = new CopyOnWriteArrayList<>();

    public static void requestSmsRetrieval() {
        SharedPreferences prefs = PrefsStore.getPreferences("lastReceivedSmsData");
        PrefsStore.removeKey(prefs, "lastSmsKey");

        SmsRetrieverClient client = SmsRetriever.getClient(BaseApplication.get());
        client.startSmsRetriever();
    }

    /**
     * The SMS that the retrieval started by requestSmsRetrieval brings: it is kept as lastSmsKey
     * (a verification dialog opened later takes its code from there), and the open verification
     * dialogs that wait for it (smsListeners) get its code, unless one was typed already. A
     * retrieval that timed out brings nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each guard returns without storing anything: wrong action, no extras, a status other
        // than SUCCESS, or an empty or null message.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (TextUtils.isEmpty(message)) {
            return;
        }
        PrefsStore.putString(PrefsStore.getPreferences("lastReceivedSmsData"), "lastSmsKey", message);
        for (Object listener : smsListeners) {
            // A cleared reference yields null, and null or any non-dialog object fails the
            // instanceof test and is skipped.
            Object dialog = ((WeakReference) listener).get();
            if (dialog instanceof SmsVerificationDialog) {
                SmsVerificationDialog verificationDialog = (SmsVerificationDialog) dialog;
                EditText codeField = verificationDialog.findViewById(R.id.code_field);
                // A dialog whose layout has no code field, or whose code is not empty, is left
                // alone.
                if (codeField != null && TextUtils.isEmpty(verificationDialog.getCode())) {
                    // Only the secret extracted from the message goes into the field, not the
                    // whole text.
                    codeField.setText(SmsContentUtil.extractSecretFromContent(message));
                    verificationDialog.onCodeAutofilled();
                }
            }
        }
    }
}
