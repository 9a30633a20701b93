package com.fenlerel.office.rate_popup.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenlerel.office.rate_dialog.CountedAction;
import com.fenlerel.soldatra.R;

import app.accounts.RateDialogManager;
import app.dialog.RateDialog5;
import app.util2.DialogUtils;

/**
 * The question before the rating: does the user like the app? Yes opens the rating (five stars,
 * RateDialog5); no closes it. The action that led here is the "SOURCE_KEY" argument.
 */
public final class RateIntroDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        final CountedAction source = args != null ? (CountedAction) args.getSerializable("SOURCE_KEY") : null;
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.rate_intro_question)
                .setPositiveButton(R.string.yes, (d, w) -> {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        DialogUtils.showDialog(new RateDialog5(activity, source));
                    }
                })
                .setNegativeButton(R.string.no, (d, w) -> RateDialogManager.markLastShown())
                .create();
    }
}
