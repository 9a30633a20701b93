/*
 * Fills a spinner with country calling codes read from a bundled JSON resource, sorted by
 * localized country name, and preselects one of them. The setup method tints the spinner
 * background and picks a default country ISO from the SIM or the login instance. It then loads and
 * converts each entry and installs the adapter, the selection and the listener.
 * getSelectedCountryCode reads the prefix back from the selected entry, so setup must run first.
 */
package account.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import app.connect.CountryCode;
import app.util.FileUtils;
import app.util.IoUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class CountrySpinnerHelper {
    public Context context;
    public Spinner spinner;

    public CountrySpinnerHelper(Context context, Spinner spinner) {
        this.context = context;
        this.spinner = spinner;
    }

    /**
     * Entries are ordered by display name only, so two countries with the same name compare equal;
     * toString gives the adapter's text, e.g. name France with code 33 becomes "France (+33)".
     */
    public static final class CountryEntry implements Comparable {
        public int code;
        public String name;

        public CountryEntry(int code, @NonNull String name) {
            this.code = code;
            this.name = name;
        }

        @Override
        public final int compareTo(@NonNull Object o) {
            CountryEntry other = (CountryEntry) o;
            return name.compareTo(other.name);
        }

        @Override
        public final String toString() {
            return name + " (+" + code + ")";
        }
    }

    public final void setupCountrySpinner(AdapterView.OnItemSelectedListener listener) {
        Drawable drawable = spinner.getBackground();
        // When the background offers no constant state, it is left untinted.
        Drawable.ConstantState state = drawable.getConstantState();
        if (state != null) {
            drawable = state.newDrawable();
            drawable.setColorFilter(context.getResources().getColor(R.color.ms_headlineColor), PorterDuff.Mode.SRC_ATOP);
            spinner.setBackground(drawable);
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // If the SIM reports no country, the login instance's country is used; if that is null
        // too, the ISO stays empty and no entry can match by ISO.
        String countryIso = tm.getSimCountryIso().toUpperCase();
        if (TextUtils.isEmpty(countryIso)) {
            String iso = BaseApplication.getLoginInstance().getCountry();
            if (iso != null) {
                countryIso = iso.toUpperCase();
            }
        }

        CountryEntry selection = null;
        List<CountryEntry> entries = new ArrayList<>();
        InputStream inputStream = BaseApplication.get().getResources().openRawResource(R.raw.country_codes);
        try {
            ObjectMapper mapper = FileUtils.getJsonMapper();
            List<CountryCode> countryList = mapper.readValue(inputStream, new CountryListTypeReference());
            int count = countryList.size();
            // A saved prefix wins, and the ISO match decides only when it is -1. Either way the
            // last match in file order is kept, e.g. two countries sharing prefix 1 leave the
            // later one selected.
            int savedCountryCode = SignUpDialog.getSavedCountryCode();
            for (int i = 0; i < count; i++) {
                CountryCode code = countryList.get(i);

                String iso = code.getIso();
                int phonePrefix = code.getCode();
                // The name is shown in the device language for that ISO region.
                String countryName = new Locale(Locale.getDefault().getLanguage(), iso).getDisplayCountry();
                CountryEntry entry = new CountryEntry(phonePrefix, countryName);
                entries.add(entry);

                if ((savedCountryCode == phonePrefix) || ((savedCountryCode == -1) && iso.equals(countryIso))) {
                    selection = entry;
                }
            }
        } catch (IOException ignored) {
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        // Sorting happens after matching; indexOf then finds the selected object by identity,
        // since CountryEntry does not override equals.
        Collections.sort(entries);

        ArrayAdapter adapter = new ArrayAdapter<>(context,
                R.layout.country_code_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (selection != null) {
            int position = entries.indexOf(selection);
            spinner.setSelection(position);
        }
        spinner.invalidate();
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * With no selected item the cast yields null, and reading code throws NullPointerException.
     */
    public final int getSelectedCountryCode() {
        return ((CountryEntry) spinner.getSelectedItem()).code;
    }
}
