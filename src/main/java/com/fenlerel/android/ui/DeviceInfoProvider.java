package com.fenlerel.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * The per-OS-version helpers; {@link VersionCompatibilityUtils#getInstance()} returns the
 * implementation for the running SDK level.
 */
public interface DeviceInfoProvider {
    PackageInfo getPackageInfo(String packageName) throws PackageManager.NameNotFoundException;

    /** Moves the task with the given id to the front. */
    void setOrientation(int taskId);

    /** The installed applications. */
    List getEntries();

    int getDisplayHeight(@NonNull Context context);

    int getDisplayHeight();

    @NonNull
    Size getScreenSize(@NonNull Context context);

    /** Hides the soft keyboard from the window of the view; true if it was hidden. */
    boolean isViewVisible(View view);

    boolean hideSoftInput(View view);

    boolean hideKeyboard(View view);

    void toggleSoftInput();

    /** Shows the keyboard again after {@link #isViewVisible(View)} hid it. */
    void refresh();

    /** Display density relative to 160 dpi. */
    double getAspectRatio();

    double getDensityScale();

    double getScaleFactor();

    BitmapDrawable toBitmapDrawable(Bitmap bm);

    BitmapDrawable createBitmapDrawable(Bitmap bm);

    String getManufacturer();

    void bringTaskToFront(int taskId);

    void moveTaskToFront(int taskId);

    /** Brings the task of a running modal operation to the front. */
    void showTaskProgress(int taskId);

    int getViewLayoutDirection(View view);

    int getLayoutDirection(View view);

    int getLayoutDirection(Configuration config);

    /** Folder of the remote storage (Sony remote shares). */
    String getRemoteStoragePath();

    String getRemoteSharesPath();

    String getRootPath();

    String getStorageRootPath();

    String getDirectoryPath();

    boolean isActivityInMultiWindowMode(FragmentActivity activity);

    /** True when the activity's window does not reach the navigation bar. */
    boolean hidesNavigationBar(Activity activity);

    void openNetworkSettings(Context context);

    void setCompoundDrawables(@NonNull TextView textView, @Nullable Drawable start, @Nullable Drawable top,
                              @Nullable Drawable end, @Nullable Drawable bottom);
}
