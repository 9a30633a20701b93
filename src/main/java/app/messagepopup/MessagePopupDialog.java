/*
 * Shows a message center message as a popup with a title, subtitle, icon and two buttons. All of
 * these are read from the CustomMessage stored under "message_tag" in the fragment arguments,
 * which onCreate, onCreateView and onResume each require. A message that asks for immediate action
 * is handled in onCreate and the popup is dismissed. Otherwise the positive button hands the
 * message to the message center controller and the negative button just closes the popup. Each
 * dismissal is forwarded to dismissListener, which MessagePopupController sets to itself.
 */
package app.messagepopup;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.fenlerel.soldatra.R;
import com.fenlerel.msgcenter.BaseMessageCenterController;
import com.fenlerel.office.fragment.msgcenter.BaseMessage;
import com.fenlerel.office.fragment.msgcenter.CustomMessage;
import com.fenlerel.office.fragment.msgcenter.IMessageCenterType;
import com.fenlerel.office.fragment.msgcenter.MessageCenterController;

import app.network.NetworkUtils;

public final class MessagePopupDialog extends DialogFragment {

    public DialogInterface.OnDismissListener dismissListener;

    public final void handleClickAndDismiss(IMessageCenterType messageCenterType, boolean checkNetwork) {
        // Tags the click as coming from the popup; checkNetwork is passed on to the controller
        // unchanged.
        MessageCenterController.getInstance().handleMessageClick(messageCenterType, getActivity(), null, checkNetwork, null, BaseMessageCenterController.CustomMessageSource.POPUP);
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MSAlertDialogTheme_Light);

        Bundle arguments = getArguments();
        final CustomMessage messageCenterType = (CustomMessage) arguments.getSerializable("message_tag");
        if (messageCenterType.executeActionImmediately()) {
            // Offline, an immediate-action message is only dismissed; online, it is handled with
            // checkNetwork false because connectivity was already checked here.
            if (!NetworkUtils.isNetworkOnline()) {
                dismissAllowingStateLoss();
            } else {
                handleClickAndDismiss(messageCenterType, false);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog's content is set, which is why the
        // title bar is removed here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_popup_dialog_layout, container);

        Bundle arguments = getArguments();
        final CustomMessage message = (CustomMessage) arguments.getSerializable("message_tag");
        // Records that this message was shown in a popup each time the view is built.
        MessageCenterController.getInstance().setMessageAsShownInMessagePopup(message, true);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.title);
        TextView subtitleTextView = (TextView) rootView.findViewById(R.id.subtitle);
        AppCompatButton positiveButton = (AppCompatButton) rootView.findViewById(R.id.positive_button);
        Button negativeButton = (Button) rootView.findViewById(R.id.negative_button);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.image);

        negativeButton.setText(R.string.rate_dialog_5_stars_not_now_lowercase);
        positiveButton.setText(R.string.learn_more);

        titleTextView.setText(message.getTitle());
        subtitleTextView.setText(message.getSubtitle());
        imageView.setImageDrawable(message.getIcon());

        // The special color fills the stripe, the text container background and both button
        // labels; the normal color is used for the title and subtitle text.
        int colorSpecial = message.getPopupSpecialColor();
        int colorNormal = message.getPopupTextColor();

        titleTextView.setTextColor(colorNormal);
        subtitleTextView.setTextColor(colorNormal);

        rootView.findViewById(R.id.stripe1).setBackgroundColor(colorSpecial);
        rootView.findViewById(R.id.text_container).setBackgroundColor(colorSpecial);

        positiveButton.setTextColor(colorSpecial);
        negativeButton.setTextColor(colorSpecial);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the immediate path in onCreate, a click asks the controller to check the
                // network.
                handleClickAndDismiss(message, true);
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button only closes the popup and leaves the message unhandled.
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is called after the fragment's own dismissal handling.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle arguments = getArguments();
        CustomMessage message = (CustomMessage) arguments.getSerializable("message_tag");
        BaseMessage customMessageByID = MessageCenterController.getInstance().getCustomMessageByID(message.getId());
        // On every resume the message is looked up again by id, and the popup closes if the
        // message no longer exists or has already been read.
        if (customMessageByID == null || customMessageByID.isRead()) {
            dismissAllowingStateLoss();
        }
    }
}
