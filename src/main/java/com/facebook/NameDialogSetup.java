/*
 * Sets up a name dialog from the fragment's arguments: it reads the folder flag, initial name,
 * dialog type and parent URI, lets a non-null second bundle supply the name instead, then fills
 * and selects the name field and sets the label. Only kind 3 has a case; any other kind does
 * nothing.
 */
package com.facebook;

import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.widget.TextView;


import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;






import app.util.FileUtils2;

/**
 * Runnable that performs one of several unrelated actions, selected by {@code kind},
 * on the two captured objects.
 */
public final class NameDialogSetup implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public NameDialogSetup(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        String dotExtension;
        switch (this.kind) {
            case 3:
                NameDialogFragment nameDialogFragment = (NameDialogFragment) this.first;
                BaseBundle baseBundle = (Bundle) this.second;
                int defaultId = NameDialogFragment.DEFAULT_ID;
                Bundle arguments = nameDialogFragment.getArguments();
                boolean isFolder = arguments.getBoolean("is_folder");
                String string = arguments.getString("initial_name");
                NameDialogFragment.NameDlgType nameDlgType = (NameDialogFragment.NameDlgType) arguments.getSerializable("dlg-type");
                nameDialogFragment.parentUri = (Uri) arguments.getParcelable("uri");
                // A non-null bundle's name replaces initial_name even when the bundle has no name
                // key, since getString then returns null.
                if (baseBundle != null) {
                    string = baseBundle.getString("name");
                }
                // Folders get an empty extension so the whole name is selected below.
                if (isFolder) {
                    dotExtension = "";
                } else {
                    dotExtension = FileUtils2.getDotExtension(string);
                }
                nameDialogFragment.originalExtension = dotExtension;
                nameDialogFragment.originalName = string;
                // The listener is added before setText, so it also sees the initial text.
                nameDialogFragment.nameEditText.addTextChangedListener(nameDialogFragment);
                nameDialogFragment.nameEditText.setText(nameDialogFragment.originalName);
                // Select the name without its extension
                if (!nameDialogFragment.originalExtension.isEmpty()) {
                    try {
                        // Selects up to the extension: with originalName report.pdf and
                        // originalExtension .pdf the range is 0 to 6, covering report.
                        nameDialogFragment.nameEditText.setSelection(0, nameDialogFragment.originalName.length() - nameDialogFragment.originalExtension.length());
                    } catch (Throwable th) {
                        // A failing selection is reported with the folder flag, names, dialog type
                        // and current text joined by separators, and setup carries on.
                        Debug.reportAssertCauseWith(th, isFolder + " █ " + string + " █ " + nameDlgType + " █ " + nameDialogFragment.originalName + " █ " + nameDialogFragment.nameEditText.getText());
                    }
                } else {
                    nameDialogFragment.nameEditText.selectAll();
                }
                if (isFolder) {
                    ((TextView) nameDialogFragment.contentView.findViewById(com.fenlerel.soldatra.R.id.new_name_label)).setText(com.fenlerel.soldatra.R.string.enter_new_folder_name_v2);
                }
                // Checked after the folder label, so for a group rename this subtitle is the one
                // shown.
                if (nameDlgType == NameDialogFragment.NameDlgType.RenameGroupName) {
                    ((TextView) nameDialogFragment.contentView.findViewById(com.fenlerel.soldatra.R.id.new_name_label)).setText(com.fenlerel.soldatra.R.string.chat_group_name_change_subtitle);
                    return;
                }
                return;
        }
    }
}
