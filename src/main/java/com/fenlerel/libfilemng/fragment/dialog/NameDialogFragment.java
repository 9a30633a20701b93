/*
 * A name-entry dialog for new folders, files and archives, renames and group names; the type and
 * options come from the argument bundle. Every edit runs afterTextChanged, which validates the
 * trimmed name and asks the host NameDialogListener whether the name is free. It then enables or
 * disables OK and refreshes the hint area through updateErrorState. WrongNameFilter enforces a
 * maximum length and shows a temporary message. OK submits through submitName, sometimes after an
 * extension-change confirmation, and the other button reports a null name.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.facebook.NameDialogSetup;
import com.google.android.material.textfield.TextInputLayout;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;

import app.accounts.HiddenFilesSettings;
import app.dialogs.NameDialogClickListener;
import app.dialogs.ShowKeyboardOnFocusListener;
import app.util.FileUtils2;
import app.util.MaxLengthFilter;
import app.util2.DialogUtils;

public class NameDialogFragment extends TransactionDialogFragment implements TextWatcher
{
    /**
     * Each type carries the string resource used as the dialog title.
     */
    public enum NameDlgType
    {
        NewFolder(R.string.new_folder_v2),
        Rename(R.string.rename),
        NewZip(R.string.archive_label),
        RenameGroupName(R.string.chat_group_name_change_title),
        NewFile(R.string.new_file_v2);

        public final int titleRid;

        NameDlgType(int titleRid)
        {
            this.titleRid = titleRid;
        }
    }

    public interface NameDialogListener
    {
        void onNameSubmitted(Bundle argsIn, NameDlgType dlgType, String nameOut);
        /**
         * The caller passes a one-element array and afterwards reads its first slot to choose
         * between the folder and the file "already exists" message.
         */
        boolean isNameAvailable(@Nullable Uri folder, String name, @Nullable boolean[] valFolder);
    }

    public static final int DEFAULT_ID = 0;
    /**
     * nameEditText, nameDialog and contentView are assigned in onCreateDialog; the text and filter
     * callbacks assume that has already happened.
     */
    public EditText nameEditText;
    public String maxLengthMessage;
    public CharSequence errorMessage;
    /**
     * False while the max-length message is shown; with no error and this flag false,
     * updateErrorState leaves the display unchanged.
     */
    public boolean showingHint = true;
    public AlertDialog nameDialog;
    public View contentView;

    /**
     * Compared with the trimmed input: an equal name skips the availability check and, for Rename
     * and RenameGroupName, disables OK.
     */
    public String originalName;

    /**
     * Compared case-insensitively with the new name's dot extension when the extension-change
     * check applies.
     */
    @NonNull
    public String originalExtension;

    @Nullable
    public Uri parentUri;

    public NameDialogFragment()
    {
    	originalName = "";
    	originalExtension = "";
    }

    /**
     * With a null listener the host's listener is used, and the Debug.assertNot guard returns
     * without submitting when none is found. The submitted name is trimmed, and the dialog is
     * dismissed after the callback.
     */
    public static void submitName(NameDialogFragment dlg, NameDialogListener listener)
    {
        if (listener == null)
        {
            listener = dlg.getNameListener();
            if (Debug.assertNot(listener == null))
                return;
        }
        listener.onNameSubmitted(dlg.getArguments(), dlg.getDlgType(),
                dlg.nameEditText.getText().toString().trim());
        dlg.dismiss();
    }

    public final NameDialogListener getNameListener()
    {
        return findListener(NameDialogListener.class, false);
    }

    /**
     * There are three outcomes. With an error, the hint shows it in the error colour, the label
     * hides and the outline turns the error colour. With no error and showingHint set, the label
     * returns and the outline uses the primary colour. Otherwise nothing changes. Both visible
     * branches give the OK button the same text colour selector.
     */
    public final void updateErrorState()
    {
        final TextView hint = (TextView) contentView.findViewById(R.id.wrong_name_hint);
        final TextView label = (TextView) contentView.findViewById(R.id.new_name_label);
        TextInputLayout edTextOutlined = (TextInputLayout) contentView.findViewById(R.id.outlinedTextField);
        CharSequence s = errorMessage;
        if (s != null)
        {
            hint.setText(s);
            hint.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
            int color = ContextCompat.getColor(BaseApplication.get(), R.color.ms_errorColor);
            hint.setTextColor(color);
            edTextOutlined.setBoxStrokeColor(color);
            Button button = nameDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Context context = getActivity();
            button.setTextColor(ContextCompat.getColorStateList(context, R.color.ms_primary_color_text_selector));
        }
        else if (showingHint) {
            hint.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);

            edTextOutlined.setBoxStrokeColor(ContextCompat.getColor(getActivity(), R.color.ms_primaryColor));
            Button button = nameDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Context context = getActivity();
            button.setTextColor(ContextCompat.getColorStateList(context, R.color.ms_primary_color_text_selector));
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public final void afterTextChanged(Editable s)
    {
        // Only a shorthand for RenameGroupName, used in the comparisons below.
        NameDlgType type = NameDlgType.RenameGroupName;
        Bundle args = getArguments();
        boolean isFolder = args.getBoolean("is_folder");
        boolean nameOK = true;
        String name = nameEditText.getText().toString().trim();

        // Cleared on every edit, so a previous error does not stay once the name is fixed.
        errorMessage = null;

        // remove all MetricAffectingSpans from the edited text
        int len = s.length();
        // Strips spans that change size or typeface, so the field keeps uniform text.
        MetricAffectingSpan[] spans = s.getSpans(0, len, MetricAffectingSpan.class);
        int i = 0;
        while (i < spans.length)
        {
            s.removeSpan(spans[i++]);
        }

        HiddenFilesSettings.loadEnabled();
        
        // A nonzero result marks the name invalid; for group renames the group-specific message
        // replaces the folder or file message.
        if (FileUtils2.checkFileName(name,null) != 0)
        {
            errorMessage = getActivity().getString(isFolder
                    ? R.string.invalid_folder_name : R.string.invalid_file_name);
            nameOK = false;
            if (getDlgType() == type)
                errorMessage = getActivity().getString(R.string.invalid_group_name);
        }

        else
        {
            // An unchanged name is not checked for availability, so it never gets the "already
            // exists" error.
            if (!name.equals(originalName))
            {
                boolean[] pbIsFolder = {false};
                if (!getNameListener().isNameAvailable(parentUri, name, pbIsFolder))
                {
                    errorMessage = getActivity().getString(pbIsFolder[0] ?
                            R.string.folder_already_exists : R.string.file_already_exists);
                    nameOK = false;
                }
            }
        }
        
        if (getDlgType() == type) {
            // setFilters replaces the field's whole filter array, so for group names this
            // 28-character LengthFilter takes the place of the WrongNameFilter installed in
            // onCreateDialog.
            nameEditText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(28) });
        }

        // For Rename and RenameGroupName, an unchanged name forces nameOK to false; other types
        // keep the earlier result. For example, renaming "a.txt" with input "a.txt " trims to
        // "a.txt", so OK stays disabled.
        nameOK = (getDlgType() != NameDlgType.Rename &&
                getDlgType() != type) || !name.equals(originalName) ? nameOK : false;

        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(nameOK);

        updateErrorState();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A Rename dialog recreated from saved state is dismissed at once instead of being
        // restored.
        if (getDlgType() == NameDlgType.Rename && savedInstanceState != null)
        {
            dismiss();
        }
    }

    @Override
    @NonNull
    public final Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_name, null);
        nameEditText = (EditText) contentView.findViewById(R.id.new_name);

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Any button other than OK reports a null name to the listener and closes the
                // dialog.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                	NameDialogListener listener = getNameListener();
                	listener.onNameSubmitted(getArguments(), getDlgType(), null);
                	dismiss();
                    return;
                }

                // Applies only to files, and only when care_about_extension_change is set. A
                // matching extension (for example ".JPG" against ".jpg") submits at once. A
                // different one opens a confirmation whose OK goes through
                // NameDialogClickListener.
                if (getArguments().getBoolean("care_about_extension_change") && !getArguments().getBoolean("is_folder")) {
                	String ext = FileUtils2.getDotExtension(nameEditText.getText().toString().trim());
                	if (ext.equalsIgnoreCase(originalExtension))
                        submitName(NameDialogFragment.this, null);
                	else {
                		final NameDialogListener listener = getNameListener();
                		AlertDialog.Builder b = new AlertDialog.Builder(requireContext());
                		b.setTitle(R.string.extension_changed_title);
                		b.setMessage(R.string.extension_changed_message);
                		b.setPositiveButton(R.string.ok, new NameDialogClickListener(NameDialogFragment.this, listener));
                		b.setNegativeButton(R.string.cancel, null);
                		DialogUtils.showDialog(b.create());
                	}
                } else
                    submitName(NameDialogFragment.this, null);
            }
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getDlgType().titleRid)
                .setView(contentView)
                .setPositiveButton(getActivity().getString(R.string.ok), clickListener)
                .setNegativeButton(getActivity().getString(R.string.cancel), clickListener);

        nameDialog = builder.create();

        // Posted to the content view's queue with the saved state, so it runs after this method
        // returns.
        contentView.post(new NameDialogSetup(this, savedInstanceState, 3));

        // Installs the length filter as the field's only filter.
        InputFilter[] filters = new InputFilter[]{new WrongNameFilter()};
        nameEditText.setFilters(filters);

        // Read once here; WrongNameFilter shows this message when the input hits the limit.
        maxLengthMessage = getActivity().getString(R.string.file_name_max_length_reached_popup_msg);
        nameEditText.setOnFocusChangeListener(new ShowKeyboardOnFocusListener());
        nameEditText.requestFocus();
        return nameDialog;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the raw, untrimmed text.
        outState.putString("name", nameEditText.getText().toString());
    }

    public final NameDlgType getDlgType()
    {
        // The type is kept in the arguments as a serialized enum under "dlg-type".
        return (NameDlgType) getArguments().getSerializable("dlg-type");
    }

    /**
     * A non-null result from MaxLengthFilter means the input was altered to fit. The max-length
     * message is then shown and the hint is restored by run after 1500 ms. Accepted input restores
     * the hint at once. Removing pending callbacks first makes every new truncation restart the
     * 1500 ms wait.
     */
    public final class WrongNameFilter extends MaxLengthFilter implements Runnable
    {
        @Override
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            nameEditText.removeCallbacks(this); // cancel the pending hint restore
            CharSequence charSequence = super.filter(source, start, end, dest, dstart, dend);
            if (charSequence != null)
            {
                errorMessage = maxLengthMessage;
                showingHint = false;
                updateErrorState();
                nameEditText.postDelayed(this, 1500);
            } else {
                run();
            }
            return charSequence;
        }

        @Override
        public final void run()
        {
            showingHint = true;
            updateErrorState();
        }
    }
}
