/*
 * Fills a country dial-code spinner and reports the chosen code. populate reads a JSON country
 * list from a raw resource and makes one CountryItem per entry, labeled with the country name in
 * the device language. It sorts the items by that name, binds them through an ArrayAdapter and
 * preselects one. getSelectedCountryCode reads the spinner afterwards, so it needs populate to
 * have bound a non-empty list: with nothing selected, reading dialCode throws.
 */
package com.fenlerel.connect.client.ui;

import com.fenlerel.android.BaseApplication;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.fenlerel.content.SharedPrefsUtils;
import com.fenlerel.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.util.CountryInfo;
import app.misc.MiscHelper;

public final class CountryCodeSpinner {
   public final Context context;
   public final Spinner spinner;

   public CountryCodeSpinner(Context context, Spinner spinner) {
      this.context = context;
      this.spinner = spinner;
   }

   public final int getSelectedCountryCode() {
      CountryItem selectedItem = (CountryItem) this.spinner.getSelectedItem();
      return selectedItem.dialCode;
   }

   public final void populate(AdapterView.OnItemSelectedListener onItemSelectedListener) {
      Spinner spinner = this.spinner;
      // The tint goes on a fresh drawable made from the background's constant state; without a
      // constant state the background stays untinted.
      Drawable.ConstantState constantState = spinner.getBackground().getConstantState();
      Context context = this.context;
      if (constantState != null) {
         Drawable newDrawable = constantState.newDrawable();
         newDrawable.setColorFilter(context.getResources().getColor(2131100803), PorterDuff.Mode.SRC_ATOP);
         spinner.setBackground(newDrawable);
      }

      // An empty SIM ISO, as when no SIM is present, falls back to the login instance's country in
      // upper case; if that is null, countryIso stays empty and no entry matches by ISO.
      String simIso = ((TelephonyManager) context.getSystemService("phone")).getSimCountryIso().toUpperCase();
      String countryIso = simIso;
      if (TextUtils.isEmpty(simIso)) {
         String fallbackIso = BaseApplication.getLoginInstance().getCountry();
         if (fallbackIso != null)
            countryIso = fallbackIso.toUpperCase();
      }

      ArrayList<CountryItem> spinnerArray = new ArrayList<>();
      InputStream are = BaseApplication.get().getResources().openRawResource(2131886083);
      CountryItem selectItem = null;

      try {
         List<CountryInfo> countries = app.util.FileUtils.getJsonMapper().readValue(are, new CountryListTypeReference());
         int size = countries.size();
         int enteredCountry = SharedPrefsUtils.getSharedPreferences("lastEnteredData").getInt("enteredCountryCode", -1);

         for(int i = 0; i < size; ++i) {
            CountryInfo countryInfo = countries.get(i);
            String iso = countryInfo.getIso();
            int code = countryInfo.getCode();
            String language = Locale.getDefault().getLanguage();
            String displayCountry = new Locale(language, iso).getDisplayCountry();
            CountryItem countryItem = new CountryItem();
            countryItem.dialCode = code;
            countryItem.displayName = displayCountry;
            spinnerArray.add(countryItem);
            // A saved code other than -1 always wins over the ISO. Later matches replace earlier
            // ones, so when several entries share the saved code the last in file order is chosen.
            // Example: saved 44 selects the last entry with code 44 whatever the SIM says; saved
            // -1 with countryIso "FR" selects the entry whose ISO is "FR".
            if (enteredCountry == code || enteredCountry == -1 && iso.equals(countryIso)) {
               selectItem = countryItem;
            }
         }
      } catch (IOException e) {
      } finally {
         StreamUtils.closeQuietlyAllowingDataLoss(are);
      }

      // Sorting happens after the loop, so the selected item's position is looked up in the sorted
      // list; indexOf compares by identity because CountryItem does not override equals.
      Collections.sort(spinnerArray);
      ArrayAdapter<CountryItem> spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.phone_num_input_view, spinnerArray);
      spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinner.setAdapter(spinnerArrayAdapter);
      if (selectItem != null) {
         int i = spinnerArray.indexOf(selectItem);
         spinner.setSelection(i);
      }
      spinner.invalidate();
      spinner.setOnItemSelectedListener(onItemSelectedListener);
   }

   public static final class CountryItem implements Comparable {
      public String displayName;
      public int dialCode;

      @Override
      public final int compareTo(@NonNull Object o) {
         CountryItem c = (CountryItem) o;
         return this.displayName.compareTo(c.displayName);
      }

      @Override
      public final String toString() {
         StringBuilder builder = (new StringBuilder()).append(this.displayName).append(" (+");
         return MiscHelper.appendIntChar(builder, this.dialCode, ')');
      }
   }
}
