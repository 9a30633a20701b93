/*
 * Shows a permission rationale with a message, an optional title and graphic, and two buttons.
 * Each button click is reported to listener as positive (-1) or negative (-2) and then dismisses
 * the dialog. inflateContent builds the whole content view from onCreate, and again from onChanged
 * when a configuration change crosses the 550dp screen-height line. On shorter screens the graphic
 * is shrunk after its first layout, and configChangeHandled records which side of that line the
 * current layout was built for.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.fenlerel.soldatra.R;
import com.fenlerel.office.ui.ConfigurationHandlingLinearLayout;

import app.popup.HeightChangeCallback;

public final class PermissionRationaleDialog extends AppCompatDialog implements View.OnClickListener, HeightChangeCallback {
    public DialogInterface.OnClickListener listener;
    public View contentView;
    public boolean configChangeHandled;
    /**
     * For the title and icon, a value of 0 or less means unset, and inflateContent applies each
     * only when it is positive.
     */
    public int iconResId = 0;
    public boolean dismissedByBack = false;
    public int titleResId = 0;
    public String messageText;
    /**
     * These are the button text resources; a value of 0 or less keeps the layout's own text.
     */
    public int positiveButtonResId;
    public int negativeButtonResId;

    public PermissionRationaleDialog(Context context, String str, int i, int i2) {
        super(context, R.style.Theme_PermissionRationaleDialog);
        this.messageText = str;
        this.positiveButtonResId = i;
        this.negativeButtonResId = i2;
    }

    public final void inflateContent() {
        this.contentView = LayoutInflater.from(getContext()).inflate(R.layout.permission_rationale_dialog_layout, null);
        setContentView(this.contentView);
        int i = this.titleResId;
        if (i > 0) {
            setTitle(i);
        }
        if (this.messageText != null) {
            ((TextView) this.contentView.findViewById(com.facebook.R.id.message)).setText(this.messageText);
        }
        int i2 = this.iconResId;
        if (i2 > 0) {
            ((ImageView) this.contentView.findViewById(R.id.graphic)).setImageResource(i2);
        }
        Button button = (Button) this.contentView.findViewById(R.id.positive_button);
        Button button2 = (Button) this.contentView.findViewById(R.id.negative_button);
        int i3 = this.positiveButtonResId;
        if (i3 > 0) {
            button.setText(i3);
        }
        i3 = this.negativeButtonResId;
        if (i3 > 0) {
            button2.setText(i3);
        }
        button.setOnClickListener(this);
        button2.setOnClickListener(this);
        ((ConfigurationHandlingLinearLayout) this.contentView.findViewById(R.id.config_change_aware_container)).setOnConfigurationChangedListener(this);
        Configuration configuration = getContext().getResources().getConfiguration();
        // A screen 480dp tall scales the graphic, and one 600dp tall keeps it at full size.
        if (((float) configuration.screenHeightDp) < 550.0f) {
            ImageView imageView = (ImageView) this.contentView.findViewById(R.id.graphic);
            imageView.getViewTreeObserver().addOnPreDrawListener(new ScaleOnPreDrawListener(imageView));
            this.configChangeHandled = true;
            return;
        }
        this.configChangeHandled = false;
    }

    @Override
    public final void onChanged() {
        // The content is rebuilt only when the short-screen test disagrees with the current
        // layout. Going from 720dp to 400dp rebuilds, while a change that stays below 550dp does
        // not.
        if ((((float) getContext().getResources().getConfiguration().screenHeightDp) < 550.0f) != this.configChangeHandled) {
            inflateContent();
        }
    }

    @Override
    public final void onBackPressed() {
        // The flag is set before the default back handling cancels the dialog.
        this.dismissedByBack = true;
        super.onBackPressed();
    }

    @Override
    public final void onClick(View view) {
        // A click on any other view makes no listener call but still dismisses the dialog.
        if (view == ((Button) this.contentView.findViewById(R.id.positive_button))) {
            // listener must be assigned before either button can be clicked.
            this.listener.onClick(this, -1);
        } else if (view == ((Button) this.contentView.findViewById(R.id.negative_button))) {
            this.listener.onClick(this, -2);
        }
        dismiss();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The content view is set before super.onCreate runs.
        inflateContent();
        super.onCreate(bundle);
    }

    @Override
    public final void cancel() {
        super.cancel();
    }
}
