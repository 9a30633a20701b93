/*
 * Offers a single-choice dialog for the app's light, dark or system-driven theme. The current
 * AppCompat night mode is mapped to a list index to preselect a row; tapping a row maps the index
 * back to a night mode, tells a parent fragment that implements ThemeChangeListener, saves the
 * mode and applies it. The row labels come from one of several string arrays, picked by OS version
 * or by a settings flag.
 */
package com.fenlerel.libfilemng;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.features.FeatureFlags;
import app.connect.ThemeUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;

public class ThemeSettingDialogFragment extends DialogFragment {

    /**
     * Index used when the night mode is unknown or the mapped index is beyond the label array.
     */
    public static final int DEFAULT_INDEX = 0;

    public interface ThemeChangeListener{
        void onThemeSelected(int themeOrdinal);
    }

    public ThemeSettingDialogFragment() {
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog built by the superclass is discarded; the AlertDialog built here is returned
        // instead.
        super.onCreateDialog(savedInstanceState);
        Context context = getContext();
        String[] themeNames = getThemeNames();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.theme_title);

        int selectedIndex = getCurrentSelected(AppCompatDelegate.getDefaultNightMode());

        ArrayAdapter arrayAdapter = new ArrayAdapter(
            context,
            R.layout.theme_item_custom_view, themeNames);

        builder.setSingleChoiceItems(arrayAdapter, selectedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int index) {
                        // The parent is told before the dialog closes and before the mode is saved
                        // and applied.
                        int resNighMode = getNighMode(index);
                        Fragment parentFragment = getParentFragment();
                        if(parentFragment instanceof ThemeChangeListener){
                            ThemeChangeListener themeChangeListener = (ThemeChangeListener)parentFragment;
                            themeChangeListener.onThemeSelected(resNighMode);
                        }
                        dialog.dismiss();
                        ThemeUtils.saveNightMode(resNighMode);
                        AppCompatDelegate.setDefaultNightMode(resNighMode);

                    }
                });

        builder.setNegativeButton(R.string.cancel, null);

        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Maps a night mode to a row: off gives 0, on gives 1, and both follow-system and auto-battery
     * give 2; an unknown mode asserts and keeps 0. If the label array is shorter, for example two
     * rows, index 2 falls back to 0.
     */
    public static int getCurrentSelected( int nightMode){
        int index = DEFAULT_INDEX;

        switch (nightMode) {
        case AppCompatDelegate.MODE_NIGHT_NO:
                index = 0;
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                index = 1;
                break;
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                index = 2;
                break;
            case AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY:
                index = 2;
                break;
            default:
                Debug.assertNowWith("getCurrentSelected wrong theme " + nightMode);
                break;
        }
        return index < getThemeNames().length ? index : DEFAULT_INDEX;
    }

    /**
     * Inverse of getCurrentSelected: row 2 means auto-battery below Android 10 (Q) and
     * follow-system from Q on; any other index asserts and yields night off.
     */
    private static int getNighMode(final int index) {
        int mod;
        switch (index) {
            case 0:
                mod = AppCompatDelegate.MODE_NIGHT_NO;
                break;
            case 1:
                mod = AppCompatDelegate.MODE_NIGHT_YES;
                break;
            case 2:
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    mod = AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
                } else {
                    mod = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                }
                break;
            default:
                mod = AppCompatDelegate.MODE_NIGHT_NO;
                Debug.assertNowWith("getNighMode wrong index " + index);
                break;
        }

        return mod;
    }

    /**
     * One particular settings-URL value forces theme_n; otherwise Q and later use theme_q,
     * versions before N use theme_n, and N through P use theme_p.
     */
    public static String[] getThemeNames() {
        if ("ms_vestel_premium".equalsIgnoreCase(FeatureFlags.getSettingsUrl())) {
            return BaseApplication.get().getResources().getStringArray(R.array.theme_n);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return BaseApplication.get().getResources().getStringArray(R.array.theme_q);
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            return BaseApplication.get().getResources().getStringArray(R.array.theme_n);
        } else {
            return BaseApplication.get().getResources().getStringArray(R.array.theme_p);
        }
    }
}
