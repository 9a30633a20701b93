package com.fenlerel.office.filesList;

import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.office.jalbeVex.AccountType;

/**
 * A row of the "Add cloud" list: a kind of cloud account that can be added. Tapping it starts the
 * sign-in of a new account of the type (AccountMethods.addAccount).
 */
public class AddAccountEntry extends SpecialEntry {
    @NonNull
    public final AccountType type;

    public AddAccountEntry(@StringRes int titleRes, @NonNull AccountType type, @DrawableRes int iconRes) {
        super(BaseApplication.get().getString(titleRes), iconRes,
                new Uri.Builder().scheme("account").authority(type.authority).build(), null);
        this.type = type;
    }
}
