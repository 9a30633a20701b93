/*
 * A delete confirmation dialog whose constructor inflates the content view and builds its text
 * from a string resource. The text gets a bold item message and, for punctual deletes, the item
 * count and the purge period in days. createDialog puts that view into a builder with OK and
 * Cancel buttons that call back into this object, and stores the created dialog. onClick and onKey
 * later dismiss that stored dialog, so createDialog must run before any click or key arrives.
 * Outcomes go to the ConfirmListener, and onConfirm is the hook that subclasses override.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenlerel.soldatra.R;
import com.fenlerel.registration2.LicenseManager;

public class DeleteConfirmationDialog extends DialogFragment implements DialogInterface.OnClickListener, View.OnKeyListener
{
    public static final int DEFAULT_ID = 0;

    /**
     * Both placeholder forms are replaced by the same bold message, so a resource written with
     * either one works.
     */
    public String[] messageArgs = {"%1$s", "%s"};

    public interface ConfirmListener
    {
        void onConfirmed();
        void onCancelled();
    }

    /**
     * Assigned only by createDialog; null before then.
     */
    public AlertDialog confirmDialog;
    public ConfirmListener listener;
    public View contentView;

    /**
     * All view work happens here using the passed Context, not the fragment's own lifecycle.
     */
    public DeleteConfirmationDialog(Context context, ConfirmListener listener,
                                    String message, int actionRid,
                                    boolean punctualDelete, int itemCount)
    {
        this.listener = listener;

        // inflate the content view
        contentView = LayoutInflater.from(context).
                inflate(R.layout.delete_confirmation_material, null);

        // update the text
        CharSequence text = context.getText(actionRid);
        if (message != null)
        {
            SpannableString span = new SpannableString(message);
            StyleSpan style = new StyleSpan(Typeface.BOLD);
            span.setSpan(style, 0, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Each token maps to the bold span at the same index. For example, "Delete %1$s?" with
            // message "a.txt" becomes "Delete a.txt?" with "a.txt" in bold.
            text = TextUtils.replace(text, messageArgs, new CharSequence[] { span, span });
        }

        if (punctualDelete)
        {
            // With more than one item, both the count and the days are substituted; with one item,
            // only %2$d is. For example, a binPurgePeriod of 2592000000 ms divided by 86400000
            // gives "30"; the integer division truncates any partial day.
            LicenseManager licenseManager = LicenseManager.getInstance();
            // trash limit is kept in milliseconds, shown in days
            if (itemCount > 1)
                text = TextUtils.replace(text, new String[] { "%1$d", "%2$d" },
                        new CharSequence[] { Integer.toString(itemCount),
                                Long.toString(licenseManager.pricingPlan.binPurgePeriod / 86400000L) });
            else
                text = TextUtils.replace(text, new String[] { "%2$d" },
                        new CharSequence[] { Long.toString(licenseManager.pricingPlan.binPurgePeriod / 86400000L) });
        }
        ((TextView) contentView.findViewById(R.id.delete_conf_text)).setText(text);
    }

    public static Dialog createDialog(AlertDialog.Builder builder, DeleteConfirmationDialog dlg,
                                      int titleResId)
    {
        Context context = builder.getContext();

        builder.setTitle(context.getString(titleResId));
        builder.setView(dlg.contentView);
        builder.setPositiveButton(context.getString(R.string.ok), dlg);
        builder.setNegativeButton(context.getString(R.string.cancel), dlg);
        // The same instance is kept in confirmDialog so that onClick and onKey can dismiss it.
        dlg.confirmDialog = builder.create();

        return dlg.confirmDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // On the positive button the listener is notified before dismissing. The negative button
        // only reports cancel, and any other button is ignored.
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            onConfirm();
            confirmDialog.dismiss();
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            listener.onCancelled();
        }
    }

    public void onConfirm()
    {
        listener.onConfirmed();
    }

    /**
     * Returns the inflated content view rather than a fragment view; the checkbox subclass finds
     * its checkbox through this.
     */
    @Override
    public final View getView()
    {
        return contentView;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Enter on either key-down or key-up dismisses the dialog without notifying the listener;
        // other keys are left unhandled.
        if (keyCode != KeyEvent.KEYCODE_ENTER)
            return false;
        confirmDialog.dismiss();
        return true;
    }
}
