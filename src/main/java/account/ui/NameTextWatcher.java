/*
 * Text watcher for the account name field. After each edit it shows an invalid-name error on the
 * field while the text is empty, and clears the error as soon as any text is present. The other
 * two callbacks do nothing.
 */
package account.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.fenlerel.soldatra.R;

public final class NameTextWatcher implements TextWatcher {

    public NameTextWatcher(AccountSettingsDialog owner) {
        this.owner = owner;
    }

    public final AccountSettingsDialog owner;

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            owner.fullNameField.setError(owner.getContext().getString(R.string.excel_invalid_name));
        } else {
            owner.fullNameField.setError(null);
        }
    }
}
