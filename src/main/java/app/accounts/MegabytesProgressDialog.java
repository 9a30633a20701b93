/*
 * Progress dialog that shows transferred and total size as text, plus a bold percentage, over a
 * progress bar that takes long values. messageRes and max must be set before the dialog is
 * created, since onCreate reads both. updateProgress only works after onCreate has found the
 * views.
 */
package app.accounts;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.FileUtils2;

import com.fenlerel.android.ui.LongProgressBar;
import com.fenlerel.soldatra.R;

import java.text.NumberFormat;

public final class MegabytesProgressDialog extends AlertDialog {
    public NumberFormat percentFormat;
    public LongProgressBar progressBar;
    public TextView percentView;
    public int messageRes;
    public TextView numberView;
    public long max;

    public MegabytesProgressDialog(Context context) {
        super(context);
    }

    public final void updateProgress() {
        long progress = this.progressBar.getLongProgress();
        // For 512 of 2048 bytes the ratio is 0.25, which the percent format shows as 25%. With max
        // at 0, the double division gives NaN or infinity rather than throwing.
        double d = ((double) progress) / ((double) this.max);
        String formatFileSizeShort = FileUtils2.formatFileSizeShort(progress);
        StringBuilder sb = new StringBuilder();
        sb.append(formatFileSizeShort);
        sb.append(" / ");
        sb.append(FileUtils2.formatFileSizeShort(this.max));
        formatFileSizeShort = sb.toString();
        this.numberView.setText(formatFileSizeShort);
        SpannableString spannableString = new SpannableString(this.percentFormat.format(d));
        // Style 1 is bold, and the span covers the whole percentage text.
        spannableString.setSpan(new StyleSpan(1), 0, spannableString.length(), 33);
        this.percentView.setText(spannableString);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.megabytes_progress_dialog, null);
        this.progressBar = (LongProgressBar) inflate.findViewById(com.facebook.R.id.progress_bar);
        this.percentView = (TextView) inflate.findViewById(R.id.progress_percent);
        this.numberView = (TextView) inflate.findViewById(R.id.progress_number);
        this.percentFormat = NumberFormat.getPercentInstance();
        // The view and message are set before super.onCreate, so the alert includes them when it
        // builds its content; the bar's max is applied afterwards.
        setView(inflate);
        setMessage(getContext().getString(this.messageRes));
        super.onCreate(bundle);
        this.progressBar.setMax(this.max);
    }
}
