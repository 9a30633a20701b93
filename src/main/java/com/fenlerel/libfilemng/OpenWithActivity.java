/*
 * A bottom-sheet picker that lists the activities able to open a file URI and MIME type from the
 * launching intent, followed by a fixed set of "open as" types. Tapping an app launches it with
 * ACTION_VIEW and URI grants. Tapping a type instead returns RESULT_OK to the caller with the
 * chosen MIME type. Both paths log analytics, record the file as recent through reportFileOpened
 * and finish. Hiding the sheet or tapping the root view also closes the picker.
 */
package com.fenlerel.libfilemng;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.soldatra.R;
import androidx.annotation.NonNull;

import java.util.List;

import analytics2.Analytics;
import app.accounts.CloudHelper;
import app.filebrowser.actions.FileOpener;
import app.filebrowser.actions.OpenWithUtils;
import app.connect.ThemeUtils;
import app.popup.BottomPickerActivity;
import app.util.ActivityHelper;
import app.util.FileUtils2;

public class OpenWithActivity extends BottomPickerActivity {

    /**
     * Set in onCreate from EXTRA_URI and EXTRA_MIME and read later by both click handlers.
     */
    public Uri fileUri;
    public static final int DEFAULT_VALUE = 0;
    public String mimeType;
    public View popupContainer2;
    public BottomSheetBehavior bottomSheetBehavior;

    /**
     * Called from onCreate and again on every configuration change, so the width is re-read from
     * the dimension resource for the new configuration.
     */
    public final void setupBottomSheet() {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) popupContainer2.getLayoutParams();
        layoutParams.width = Math.round(getResources().getDimension(R.dimen.open_with_layout_width));
        popupContainer2.setLayoutParams(layoutParams);

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        if (!DeviceUtils.isTvMode()) {
            // On non-TV devices the sheet is expanded and then collapsed about 1 ms later. In TV
            // mode it stays expanded.
            BaseApplication.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }, 1);
        }
    }

    /**
     * Copies the file's identity and location extras into CloudHelper.makeRecent. The mime
     * argument is the type actually used: the intent's mimeType when an app is launched, or the
     * chosen option's type for "open as".
     */
    public final void reportFileOpened(String mime) {
        FileId fileId = (FileId) getIntent().getSerializableExtra("EXTRA_FILE_ID");
        String fileName = getIntent().getStringExtra("EXTRA_NAME");
        String revision = getIntent().getStringExtra("EXTRA_HEAD_REVISION");
        Uri uri = getIntent().getParcelableExtra("EXTRA_REAL_URI");
        String availableOfflinePath = getIntent().getStringExtra("EXTRA_AVAILABLE_OFFLINE_PATH");
        Uri parentUri = getIntent().getParcelableExtra("EXTRA_PARENT_URI");
        CloudHelper.makeRecent(
                fileId,
                uri,
                fileName,
                mime,
                parentUri,
                availableOfflinePath,
                revision);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupBottomSheet();
    }

    /**
     * The declaration order is the row order under the second title. The row for an option is
     * apps.size() + 2 + ordinal.
     */
    public enum OpenAsOptions {
        DOCUMENT(R.string.txt_document, R.drawable.ic_ext_txt, "text/plain"),
        VIDEO(R.string.video_file, R.drawable.ic_mime_video, "video/mp4"),
        IMAGE(R.string.image_file, R.drawable.ic_mime_image, "image/jpeg"),
        AUDIO(R.string.audio_file, R.drawable.ic_mime_audio, "audio/mpeg"),
        OTHER(R.string.open_as_other, R.drawable.ic_mime_unknown, "*/*");

        public final int label;
        public final int icon;
        public final String mime;

        OpenAsOptions(int label, int icon, String mime) {
            this.label = label;
            this.icon = icon;
            this.mime = mime;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this);
        int color;
        if (ThemeUtils.isLightTheme(this)) {
            color = 0x1D84D6;
        } else {
            color = 0x1D1D1D;
        }

        getWindow().setStatusBarColor(color);

        // The window flags and status bar color are applied before super.onCreate.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.5f);
        super.onCreate(savedInstanceState);

        // EXTRA_URI is required; the rest of the setup reads it as the file to open.
        Debug.checkAssert(getIntent().hasExtra("EXTRA_URI"));

        setContentView(R.layout.open_with_layout);

        popupContainer2 = findViewById(R.id.fab_bottom_popup_container);
        popupContainer2.setBackgroundResource(R.color.transparent);

        BottomSheetBehavior behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        bottomSheetBehavior = behavior;
        // Swiping the sheet away closes the picker.
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    finish();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Taps on the root, outside the sheet, go to the inherited cancelListener.
        findViewById(R.id.open_with_root).setOnClickListener(cancelListener);

        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));

        fileUri = getIntent().getParcelableExtra("EXTRA_URI");
        mimeType = getIntent().getStringExtra("EXTRA_MIME");
        list.setAdapter(new AppsAdapter(OpenWithUtils.findOpenWithActivities(fileUri, mimeType)));

        setupBottomSheet();
    }

    public final class AppsAdapter extends RecyclerView.Adapter {

        public List<ActivityInfo> apps;

        public AppsAdapter(List<ActivityInfo> apps) {
            this.apps = apps;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextViewHolder textHolder = (TextViewHolder) holder;
            final int viewType = getItemViewType(position);

            // Type 1 rows are the two titles. The first title is at row 0 and the second sits just
            // after the last app.
            if(viewType == 1) {
                if (position == 0) {
                    textHolder.labelView.setText(R.string.fc_menu_open_with);
                } else {
                    textHolder.labelView.setText(R.string.fc_menu_open_as);
                }
            } else if (viewType == 2) {
                // Rows 1..apps.size() are apps at index position - 1. Later rows are options at
                // index position - apps.size() - 2. For example, with 3 apps, row 4 is the second
                // title and row 6 maps to 6 - 3 - 2 = 1, which is VIDEO.
                if (position <= apps.size()) {
                    textHolder.labelView.setText(apps.get(position - 1).
                            loadLabel(BaseApplication.get().getPackageManager()));
                    ((IconViewHolder) textHolder).iconView.setImageDrawable(
                            apps.get(position - 1).loadIcon(BaseApplication.get().getPackageManager()));
                } else {
                    final int additionalPosition = position - apps.size() - 2;
                    textHolder.labelView.setText(OpenAsOptions.values()[additionalPosition].label);
                    ((IconViewHolder) textHolder).iconView.setImageResource(OpenAsOptions.values()[additionalPosition].icon);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType yields only 1 or 2, so one of the branches below always assigns the
            // holder.
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            if(viewType == 2) {
                viewHolder = new IconViewHolder(inflater.inflate(R.layout.open_with_item, parent, false));
            } else if (viewType == 1) {
                viewHolder = new TextViewHolder(inflater.inflate(R.layout.open_with_item_title, parent, false));
            }
            return viewHolder;
        }

        @Override
        public final int getItemCount() {
            // the "open with" title and the apps, then the "open as" title and its types
            return apps.size() + 2 + OpenAsOptions.values().length;
        }

        // Type 1 is a section title ("open with" at 0, "open as" after the apps), type 2 an entry
        @Override
        public final int getItemViewType(int position) {
            if(position == 0){
                return 1;
            } if(position == apps.size() + 1) {
                return 1;
            } else {
                return 2;
            }
        }

        /**
         * The cast to IconViewHolder in onBindViewHolder is valid because onCreateViewHolder
         * creates this holder for every type 2 row.
         */
        public final class IconViewHolder extends TextViewHolder {

            public AppCompatImageView iconView;

            public IconViewHolder(View itemView) {
                super(itemView);
                iconView = (AppCompatImageView) itemView.findViewById(R.id.list_item_icon);
            }
        }

        public class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView labelView;

            public TextViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                labelView = (TextView) itemView.findViewById(R.id.list_item_label);
            }

            @Override
            public final void onClick(View v) {
                final int position = getAdapterPosition();
                // NO_POSITION is returned while the row is being removed or rebound, so the tap is
                // dropped.
                if (position == RecyclerView.NO_POSITION)
                    return;

                if (position <= apps.size()) {
                    // Taps on either title row are ignored; only app and option rows act.
                    if(position == 0) {
                        return;
                    }

                    onAppClick(apps.get(position - 1));
                } else {

                    if(position == apps.size() + 1) {
                        return;
                    }

                    final int additionalPosition = position - apps.size() - 2;
                    onAdditonalClick(additionalPosition);
                }
            }
        }
    }

    private void onAppClick(ActivityInfo app) {

        // The explicit component sends the view intent to the chosen activity only. The read and
        // write flags grant it access to fileUri.
        final Intent intent = new Intent();
        intent.setDataAndType(fileUri,
                mimeType);
        String pkg = app.applicationInfo.packageName;
        intent.setComponent(new ComponentName(pkg,
                app.name));
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        String fileName = getIntent().getStringExtra("EXTRA_NAME");
        if (fileName == null)
            fileName = "null";
        String ext = FileUtils2.getExtension(fileName);
        Analytics.logMsEvent("open_with_app",
                "pkg",
                pkg,
                "pkg_name",
                app.name,
                "ext",
                ext);
        intent.putExtra("open_with_app",
                true);
        // Records the launched package together with FcOfficeFiles.isComponentAvailable for this
        // extension and MIME type.
        FileOpener.recordOpenedWithOfficeSuite(pkg, FcOfficeFiles.isComponentAvailable(ext,
                mimeType));

        try
        {
            // reportFileOpened runs only if the start returns without a SecurityException. A
            // SecurityException shows a toast instead. The picker finishes in both cases.
            ActivityHelper.startActivitySafe(this,
                    intent);
            reportFileOpened(mimeType);
        }
        catch (SecurityException e)
        {
            BaseApplication.showShortToast(R.string.dropbox_stderr);
        }
        finish();
    }

    /**
     * Launches nothing itself. The caller receives the chosen MIME type along with the original
     * URI, parent and name, and opens the file.
     */
    private void onAdditonalClick(int position) {
        String mime = OpenAsOptions.values()[position].mime;

        final Intent data = new Intent();
        data.putExtra("EXTRA_MIME", mime);
        data.putExtra("EXTRA_URI", fileUri);
        data.putExtra("EXTRA_PARENT", (Uri) getIntent().getParcelableExtra("EXTRA_PARENT"));

        String fileName = getIntent().getStringExtra("EXTRA_NAME");
        // The name is put into the result before the null substitution, so the caller gets the
        // real extra, possibly null.
        data.putExtra("EXTRA_NAME", fileName);
        if (fileName == null)
            fileName = "null";
        Analytics.logMsEvent("open_with_type", "mime", mime, "ext", FileUtils2.getExtension(fileName));

        reportFileOpened(mime);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

}
