/*
 * One click listener serves two dialogs, and the constructor picks which through mode. In mode 0
 * it closes a conversion prompt, first retrying the open with auto conversion when flag is false.
 * In mode 1 it opens a rename-group dialog when the network is online, and otherwise shows a short
 * connectivity toast. onClick casts target and data back to the types the matching constructor
 * stored, so mode and field contents must stay paired.
 */
package app.filebrowser.actions;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import app.chat.ChatPropertiesDialog;
import app.dialogs.TransactionDialogFactory;
import app.network.NetworkUtils;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.soldatra.R;

public final class ActionClickListener2 extends Object implements View.OnClickListener {
    /**
     * Holds a ConversionRequest in mode 0 or a ChatPropertiesDialog in mode 1, while data holds
     * the AppCompatDialog or the GroupProfile for the same modes.
     */
    public final Object target;
    public final boolean flag;
    public final Object data;
    public final int mode;

    public ActionClickListener2(boolean flag, ConversionRequest info, AppCompatDialog dialog) {
        super();
        this.mode = 0;
        this.flag = flag;
        this.target = info;
        this.data = dialog;
    }

    public ActionClickListener2(ChatPropertiesDialog dialog, boolean isEditable, GroupProfile profile) {
        super();
        this.mode = 1;
        this.target = dialog;
        this.flag = isEditable;
        this.data = profile;
    }

    @Override
    public final void onClick(View v) {
        switch(this.mode) {
            case 0x0:
                {
                    boolean flag;
                    AppCompatDialog dialog;
                    ConversionRequest info;
                    flag = this.flag;
                    info = (ConversionRequest)this.target;
                    dialog = (AppCompatDialog)this.data;
                    // The retry runs only when flag is false, and the dialog is dismissed in both
                    // cases.
                    if(flag == false) {
                        FileOpener.retryAsAutoConvert(info);
                    }

                    dialog.dismiss();
                    return;
                }
            case 0x1:
                {
                    ChatPropertiesDialog target;
                    boolean flag;
                    GroupProfile data;
                    target = (ChatPropertiesDialog)this.target;
                    flag = this.flag;
                    data = (GroupProfile)this.data;
                    if(NetworkUtils.isNetworkOnline() != false) {
                        // The prefilled text is the chat-properties title string when flag is
                        // true, and the group's current name otherwise; for example, with flag
                        // false and a group named Team, the field starts as Team.
                        TransactionDialogFactory.createDialog(R.id.menu_rename_group, null, null, flag != false?target.activity.getString(R.string.chat_properties_title):data.getName(), null).showInActivity(target.activity);
                    } else {
                        Toast.makeText(target.activity, R.string.check_internet_connectivity_short, Toast.LENGTH_SHORT).show();
                    }

                    return;
                }
        }
    }
}
