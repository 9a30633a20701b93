/*
 * In mode 0 a conversion tap is routed three ways: a TagManager flag can force the update-required
 * dialog, a size check can stop client conversion, and otherwise the file opens through
 * FileOpener.defaultListener under the given name. In mode 1 the block state is toggled by passing
 * the inverted flag to ChatPropertiesDialog.changeBlockState. The constructor used fixes mode, and
 * onClick casts dialog and target back on that basis.
 */
package app.filebrowser.actions;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import app.chat.ChatPropertiesDialog;
import app.tagmanager.TagManager;
import app.util.UriUtils;
import com.fenlerel.android.ui.Debug;

/**
 * One listener class serves two clicks, chosen by mode. Mode 0 converts an ConversionRequest; mode 1
 * changes a chat member's block state. The target field holds an ConversionRequest or a String id to
 * match.
 */
public final class DialogClickListener extends Object implements View.OnClickListener {
    public final AppCompatDialog dialog;
    public final Object target;
    public final boolean clientFlag;
    public final String name;
    public final int mode;

    public DialogClickListener(AppCompatDialog dialog2, ConversionRequest target2, boolean clientFlag2, String name2) {
        super();
        this.mode = 0;
        this.dialog = dialog2;
        this.target = target2;
        this.clientFlag = clientFlag2;
        this.name = name2;
    }

    public DialogClickListener(ChatPropertiesDialog dialog2, String name2, String id, boolean state) {
        super();
        this.mode = 1;
        this.dialog = dialog2;
        this.name = name2;
        this.target = id;
        this.clientFlag = state;
    }

    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 0x0:
                {
                    AppCompatDialog dialog;
                    String name;
                    ConversionRequest target;
                    boolean clientFlag;
                    dialog = this.dialog;
                    target = (ConversionRequest)this.target;
                    clientFlag = this.clientFlag;
                    name = this.name;
                    // clientConvertDisabled takes precedence over every other branch and defaults
                    // to false when unset.
                    if(TagManager.getBoolean("clientConvertDisabled", false)) {
                        dialog.dismiss();
                        FileOpener.showUpdateRequiredDialog(target.activity);
                    } else if(clientFlag != false && FileOpener.isTooLargeToConvert(target.fileEntry, target.activity, true)) {
                        dialog.dismiss();
                    } else {
                        if(clientFlag != false) {
                            UriUtils.getDownloadsFolderUri();
                            Activity activity = target.activity;
                            Debug.assertNow();
                        }

                        // This is reached when conversion is allowed and, for client conversion,
                        // the file fits. The dialog is dismissed only after the open call.
                        FileOpener.defaultListener.onOpen(target.activity, target.fileEntry, target.entry, name);
                        dialog.dismiss();
                    }

                    return;
                }
            case 0x1:
                {
                    ChatPropertiesDialog dialog;
                    String name2;
                    String file;
                    boolean state;
                    dialog = ((ChatPropertiesDialog)this.dialog);
                    name2 = this.name;
                    file = ((String)this.target);
                    state = this.clientFlag;
                    // Sends the negation of the stored state; for example, a state of true sends
                    // false.
                    dialog.changeBlockState(name2, file, !state);
                    return;
                }
        }
    }
}
