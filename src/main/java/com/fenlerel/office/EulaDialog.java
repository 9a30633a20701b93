/*
 * Builds the terms dialog in code: a text with links to the terms and privacy pages, a checkbox
 * and Continue and Cancel buttons. Each checkbox change calls refresh, which enables Continue only
 * while the box is ticked. Continue stores the acceptance and then notifies the callback if one is
 * set; Cancel only closes the dialog, and touching outside never does.
 */
package com.fenlerel.office;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenlerel.soldatra.R;

import eula.EulaUtils;

/**
 * The terms of use to accept before the app shows content: the terms and privacy links, a box to
 * tick and a button that is enabled only while the box is ticked. Accepting stores the
 * acceptance (EulaUtils.onAccepted) and tells the callback.
 */
public class EulaDialog extends AlertDialog {
    /**
     * Told when the terms are accepted.
     */
    public interface Callback {
        /**
         * Empty default, so an implementation overrides only what it needs.
         */
        default void onAccepted() {
        }
    }

    @Nullable
    public Callback callback;
    public final CheckBox checkBox;

    public EulaDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 24 dp to pixels, for example 48 px at density 2.0; the bottom is left unpadded.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);

        String linkEula = "<a href=\"" + EulaUtils.getTermsUrl() + "\">"
                + context.getString(R.string.terms_conds_eula) + "</a>";
        String linkPrivacy = "<a href=\"" + EulaUtils.getPrivacyUrl() + "\">"
                + context.getString(R.string.terms_conds_privacy_policy) + "</a>";
        // The format string receives two ready-made anchors, and newlines become <br /> because
        // Html.fromHtml would otherwise fold them into spaces.
        String text = context.getString(R.string.terms_conds_text, linkEula, linkPrivacy).replace("\n", "<br />");
        TextView textView = new TextView(context);
        // From API 24 the flag-taking overload is used; older versions only have the
        // single-argument one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(text));
        }
        // Without LinkMovementMethod the anchors would render but not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        layout.addView(textView);

        checkBox = new CheckBox(context);
        checkBox.setText(R.string.terms_conds_eula);
        // Fires only when the state changes, and the box starts unticked.
        checkBox.setOnCheckedChangeListener((button, checked) -> refresh());
        layout.addView(checkBox);

        setView(layout);
        setCanceledOnTouchOutside(false);
        // AlertDialog closes itself after a button's listener runs, so neither listener has to
        // dismiss it.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.continue_btn), (dialog, which) -> {
            EulaUtils.onAccepted();
            if (callback != null) {
                callback.onAccepted();
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog, which) -> {
        });
    }

    public final CheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * The accept button follows the box.
     */
    public final void refresh() {
        // getButton returns null until the dialog has been created, so before then refresh leaves
        // the button as it is.
        Button accept = getButton(DialogInterface.BUTTON_POSITIVE);
        if (accept != null) {
            accept.setEnabled(checkBox.isChecked());
        }
    }
}
