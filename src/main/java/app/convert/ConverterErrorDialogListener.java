/*
 * Handles the three buttons of a conversion error dialog for a ConverterActivity, holding two URIs
 * that are passed on only when a retry is scheduled.
 */
package app.convert;

import android.content.DialogInterface;
import android.net.Uri;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.fc_common.converter.ConverterActivity;

import java.util.Objects;

public final class ConverterErrorDialogListener implements DialogInterface.OnClickListener {
     public final ConverterActivity activity;
     public final Uri uri;
     public final Uri fallbackUri;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ConverterActivity self = this.activity;

        Uri fileName = this.uri;
        Uri textureUri = this.fallbackUri;
        int defaultIndex = ConverterActivity.DEFAULT_INDEX;
        // Fails fast with NullPointerException if the listener was built without an activity.
        Objects.requireNonNull(self);

        // Neutral closes the converter, negative converts anyway, positive retries after a delay
        int index = which;
        if (index != DialogInterface.BUTTON_NEUTRAL) {
            if (index != DialogInterface.BUTTON_NEGATIVE) {
                if (index == DialogInterface.BUTTON_POSITIVE) {
                    // The retry is posted to the main handler to run 1000 ms later with the
                    // activity and both URIs; a which value other than the three buttons does
                    // nothing.
                    BaseApplication.mainHandler.postDelayed(new com.facebook.internal.ConverterResultSender(self, fileName, textureUri), 1000L);

                }
            } else if (self.autoConversion) {
                self.startConversion();
            } else {
                self.startConvertOperation(false);
            }
        } else {
            self.finish();
        }
    }

    public ConverterErrorDialogListener(ConverterActivity activity, Uri uri, Uri fallbackUri) {

        this.activity = activity;
        this.uri = uri;
        this.fallbackUri = fallbackUri;
    }
}
