/*
 * Confirmation dialog with an optional checkbox, built from a custom layout. Constructors and the
 * overridden setters only record title, message and button choices in fields. onCreate applies
 * them to the inflated view and to the AlertDialog before calling super.onCreate, so they must be
 * set before the dialog is first shown. Later calls to setTitle or setMessage change only the
 * stored fields.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.soldatra.R;

public class YesNoCheckboxDialog extends AlertDialog
        implements DialogInterface.OnClickListener
{
    public int titleResId;
    public String messageText;
    public int messageResId;
    /**
     * Zero hides the checkbox; neither constructor sets it, so a caller must assign it before
     * showing to display one.
     */
    public int checkBoxResId;

    /**
     * Set through setTitle and setMessage; when present they take precedence over the resource-id
     * and text fields.
     */
    public CharSequence title;
    public CharSequence message;
    public int positiveButtonResId;
    public int negativeButtonResId;

    public View view;
    public DialogInterface.OnClickListener clickListener;
    /**
     * Set true when the back key is pressed, before the default handling closes the dialog.
     */
    public boolean backPressed = false;

    public YesNoCheckboxDialog(Context context, int titleResId, String messageText, int positiveButtonResId, int negativeButtonResId)
    {
        super(context);
        this.positiveButtonResId = 0;
        this.negativeButtonResId = 0;
        this.titleResId = titleResId;
        this.messageText = messageText;

        this.positiveButtonResId = positiveButtonResId;
        this.negativeButtonResId = negativeButtonResId;
        checkBoxResId = 0;
    }

    /**
     * Message-only variant with a single OK button and no negative button.
     */
    public YesNoCheckboxDialog(Context context, int titleResId, int messageResId)
    {
        super(context);
        this.positiveButtonResId = 0;
        this.negativeButtonResId = 0;
        this.titleResId = titleResId;
        this.messageResId = messageResId;

        this.positiveButtonResId = R.string.ok;
        this.negativeButtonResId = 0;
        checkBoxResId = 0;
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Let the dialog take focus and work with the soft keyboard
        Window window = getWindow();
        if (window != null)
        {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    @Override
    public final void onBackPressed()
    {
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        final Context context = getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.yes_no_checkbox_support_dialog, null);
        setView(view);

        TextView message = view.findViewById(com.facebook.R.id.message);
        // Precedence: text from setMessage, then messageText, then messageResId if it is positive;
        // with none of these the layout's own text stays.
        if (this.message != null) {
            message.setText(this.message);
        } else if (messageText != null) {
            message.setText(messageText);
        } else if (messageResId > 0) {
            message.setText(messageResId);
        }

        if(checkBoxResId != 0){
            CheckBox dontAsk = view.findViewById(R.id.dont_ask);
            dontAsk.setText(checkBoxResId);
        }else{
            CheckBox dontAsk = view.findViewById(R.id.dont_ask);
            dontAsk.setVisibility(View.GONE);
        }

        if (title != null)
        {
            super.setTitle(title);
        }
        else if (titleResId > 0)
        {
            super.setTitle(context.getResources().getString(titleResId));
        }

        // Defaulting to this dialog's empty onClick means a button click does nothing beyond the
        // dialog's own dismiss.
        if (clickListener == null)
        {
            clickListener = this;
        }

        // A zero id skips the button, which is how a button set directly through setButton is kept
        // from being overwritten.
        if (positiveButtonResId > 0)
        {
            super.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    context.getString(positiveButtonResId),
                    clickListener);
        }

        if (negativeButtonResId > 0)
        {
            super.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    context.getString(negativeButtonResId),
                    clickListener);
        }

        // View and buttons are registered before super.onCreate, which is where AlertDialog lays
        // out its content.
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }

    @Override
    public final void onStop()
    {
        super.onStop();
    }

    @Override
    public final void cancel()
    {
        super.cancel();
    }

    /**
     * Overridden to store only; the text reaches the view in onCreate.
     */
    @Override
    public final void setMessage(CharSequence message)
    {
        this.message = message;
    }

    @Override
    public final void setTitle(CharSequence title)
    {
        this.title = title;
    }

    /**
     * Clearing the matching resource id stops onCreate from replacing this text and listener with
     * the resource-based button.
     */
    @Override
    public final void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener)
    {
        super.setButton(whichButton, text, listener);
        if (whichButton == BUTTON_POSITIVE)
        {
            positiveButtonResId = 0;
        }
        else if (whichButton == BUTTON_NEGATIVE)
        {
            negativeButtonResId = 0;
        }
    }
}
