/*
 * Loads once, at class initialization, whether the user's image viewer choice is stored and what
 * it is, defaulting to true when nothing is stored.
 */
package app.filebrowser.actions;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlerel.android.BaseApplication;

/**
 * It represents the value of the user's decision to use the Image Viewer or not.
 */
public final class ImageViewerPreference {
    public static final ImageViewerPreference INSTANCE = new ImageViewerPreference();
    public static boolean hasStoredPreference;
    public boolean shouldUseImageViewer;

    static {
        synchronized (ImageViewerPreference.class) {
            final SharedPreferences sharedPreferences = BaseApplication.get().getSharedPreferences(
                    "use_image_viewer_by_default", Context.MODE_PRIVATE);
            hasStoredPreference = sharedPreferences.contains("should_use_image_viewer");
            // INSTANCE is declared above this block, so it already exists when the stored value is
            // written into it.
            INSTANCE.shouldUseImageViewer = sharedPreferences.getBoolean("should_use_image_viewer",
                    true);
        }
    }
}
