/*
 * Shows a one-time onboarding screen before file conversion, as a full-screen dialog whose content
 * is rebuilt on configuration change unless the large-screen layout is in use. Pressing OK records
 * in preferences that onboarding was shown. It then opens ConverterActivity for an already chosen
 * file, launches the system GET_CONTENT picker, or shows an in-app file chooser with this fragment
 * as its callback. Chooser results go to the ChooserCallbacks listener found through findListener,
 * and the dialog closes on accepted save or cancel. The chosen file's URI and name are carried
 * across recreation in the saved instance state.
 */
package com.fenlerel.fc_common.converter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.util2.DialogUtils;
import app.prefs.AccountReceiverFactory;
import prefs.PrefsStore;
import app.tagmanager.TagManager;
import app.task2.BranchRunnable;
import app.util.FontUtils;

import com.fenlerel.android.ui.ActionClickListener;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DialogActionClickListener;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.dialog.BaseDialogFragment;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.ui.FullscreenDialog;

import filesource.FileEntry;

public class ConverterOnboardingFragment extends BaseDialogFragment implements DirectoryChooserFragment.ChooserCallbacks
{

    /**
     * Preference store named after this class; shouldShowOnboarding opens the same store by the
     * same name.
     */
    public static final SharedPreferences preferences = PrefsStore.getPreferences(ConverterOnboardingFragment.class.getName());
    public View rootView;
    /**
     * Stored as true when OK is pressed; once it is stored, shouldShowOnboarding returns false.
     */
    private static final String ZAMZAR_ONBOARDING_SHOWN_ONCE = "ZAMZAR_ONBOARDING_SHOWN_ONCE";
    /**
     * Set in onAttach from the screen size. When true, configuration changes keep the existing
     * views.
     */
    public boolean useLargeLayout;
    /**
     * When both this and convertedFileUri are non-null, OK opens ConverterActivity directly
     * instead of any picker.
     */
    public String convertedFileName;
    public Uri convertedFileUri;
    /**
     * Read from the USE_SYSTEM_PICKER argument in onCreateDialog; it picks the system picker over
     * the in-app chooser.
     */
    public boolean useSystemPicker;

    public ConverterOnboardingFragment()
    {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (useLargeLayout)
            return;

        // On smaller screens the root is cleared and the content is inflated again in a posted
        // runnable, so the new configuration's resources apply. A null inflater is passed, so one
        // is fetched from the activity.
        final ViewGroup container = (ViewGroup) getView();
        container.removeAllViews();

        container.post(new Runnable() {
            public void run() {
                View view = createContentView(null, container);
                container.addView(view);
            }
        });
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        useLargeLayout = DialogUtils.isLargeScreen(context, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AccountReceiverFactory.ofRunnable(this, new BranchRunnable(this,4));

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return createContentView(inflater, container);
    }

    public final View createContentView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container)
    {
        // A null inflater, as on configuration change, falls back to the activity's layout
        // inflater service.
        LayoutInflater _inflater = inflater;
        if (_inflater == null)
            _inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = _inflater.inflate(R.layout.zamzar_onboarding_fragment
                    , container, false);

        TextView cancel = rootView.findViewById(R.id.cancel);
        // The cancel button and the toolbar are null-checked because a layout may lack them; the
        // OK button is used without a check.
        if (cancel != null)
        {
            FontUtils.applyTypeface(cancel, "Roboto-Medium");
            cancel.setOnClickListener(new DialogActionClickListener(this, 2));
        }
        FontUtils.applyTypeface((TextView) rootView.findViewById(R.id.ok),"Roboto-Medium");
        rootView.findViewById(R.id.ok)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // commit writes synchronously, so the shown flag is stored before any
                        // branch below opens another screen.
                        preferences.edit().putBoolean(ZAMZAR_ONBOARDING_SHOWN_ONCE, true).commit();
                        if (convertedFileName != null && convertedFileUri != null)
                        {
                            Intent convertedFileIntent = new Intent(getActivity(), ConverterActivity.class);
                            convertedFileIntent.putExtra(FileBrowserActivity.CONVERTED_FILE_URI_KEY, convertedFileUri.toString());
                            convertedFileIntent.putExtra("converted_file_name", convertedFileName);

                            // The result returns to the hosting activity under request code 5, and
                            // this dialog is dismissed at once.
                            getActivity().startActivityForResult(convertedFileIntent, 5);
                            dismiss();
                        }
                        else if (useSystemPicker)
                        {
                            // Asks the system picker for a single openable file of any type, with
                            // the result going to the activity under request code 37.
                            Intent pickIntent = new Intent("android.intent.action.GET_CONTENT");
                            pickIntent.setType("*/*");
                            pickIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                            pickIntent.addCategory("android.intent.category.OPENABLE");
                            getActivity().startActivityForResult(pickIntent, 37);
                            dismiss();
                        }
                        else
                        {
                            // In-app chooser starting at the root. The dialog stays open, and
                            // selections come back through saveEntry or cancelOperation below.
                            DirectoryChooserFragment.newInstance(ChooserMode.PickFile,
                                    FileEntry.ROOT_URI).showInFragment(ConverterOnboardingFragment.this);

                        }
                    }
        });
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            toolbar.setNavigationOnClickListener(new ActionClickListener(this, 1));
            toolbar.setNavigationIcon(com.facebook.R.drawable.abc_ic_ab_back_material);
            toolbar.setTitle(R.string.fb_menu_convert);
        }

        return rootView;
    }

    @Override
    public boolean saveEntry(Uri uri, Uri uri2, @Nullable FileEntry fileEntry, String s, String s2, String s3) {

        // Forwards the pick to the outer listener and dismisses only when that listener accepts
        // it; a false result keeps the dialog open.
        boolean res = findListener(DirectoryChooserFragment.ChooserCallbacks.class, false).saveEntry(uri, uri2, fileEntry, s, s2, s3);

        if (res)
            dismiss();

        return res;
    }

    @Override
    public void cancelOperation() {

        findListener(DirectoryChooserFragment.ChooserCallbacks.class, false).cancelOperation();
        dismiss();
    }

    @Override
    public boolean saveEntries(FileEntry[] selectedFiles) {
        Debug.checkAssert(false);
        return false;
    }

    @Override
    public boolean openDirectory(Uri folderUri) {
        Debug.checkAssert(false);
        return false;
    }

    @Override
    public void onVaultClosed() {
        Debug.assertNow();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Restores the chosen file only when both keys were saved. onSaveInstanceState writes both
        // keys even when the values are null, so restored values can be null.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey(FileBrowserActivity.CONVERTED_FILE_URI_KEY)) &&
                (savedInstanceState.containsKey("converted_file_name"))){
            convertedFileUri = savedInstanceState.getParcelable(FileBrowserActivity.CONVERTED_FILE_URI_KEY);
            convertedFileName = savedInstanceState.getString("converted_file_name");
        }

        Bundle arg = getArguments();
        // Missing arguments count as an empty bundle, so the picker flag defaults to false.
        if (arg == null)
            arg = Bundle.EMPTY;
        useSystemPicker = arg.getBoolean("USE_SYSTEM_PICKER", false);

        // Full-screen dialog with its header hidden and its content container stretched to match
        // the parent in both directions.
        FullscreenDialog fullscreenDialog = new FullscreenDialog(getActivity(), 0);
        fullscreenDialog.setupFullscreen();
        fullscreenDialog.headerView.setVisibility(View.GONE);
        fullscreenDialog.contentContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return fullscreenDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable(FileBrowserActivity.CONVERTED_FILE_URI_KEY, convertedFileUri);
        outState.putString("converted_file_name", convertedFileName);
    }

    /**
     * True until the OK flag is stored. Before then, the default comes from the
     * skipConverterOnboardingFragment tag value. Example: with no flag stored and the tag true,
     * getBoolean yields true and this returns false.
     */
    public static boolean shouldShowOnboarding()
    {
        final String name = ConverterOnboardingFragment.class.getName();
        final SharedPreferences prefs = PrefsStore.getPreferences(name);
        return !prefs.getBoolean(ZAMZAR_ONBOARDING_SHOWN_ONCE, TagManager.getBoolean("skipConverterOnboardingFragment", false));
    }


}
