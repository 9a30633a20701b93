/*
 * Broadcast receiver whose receive handler does nothing; its static helper reports, for debugging,
 * whether the storage-mounted autostart setting is on and the enabled state of the USB activity
 * component.
 */
package app.filebrowser.actions;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenlerel.android.BaseApplication;
import app.features.FeatureFlags;
import prefs.PrefsStore;

public final class MediaMountedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {}
    
    /**
     * Builds a one-line debug string, e.g. "MediaMountedReceiverState(enabled = true,
     * com.fenlerel.fc.UsbActivity[0])".
     */
    public static String describeState() {
        final StringBuilder sb = new StringBuilder();
        sb.append("MediaMountedReceiverState(");
        
        /* 
         * Whether the feature is enabled or not.
         */
        sb.append("enabled = ");
        FeatureFlags.clearSettingsCache();
        final SharedPreferences preferences = PrefsStore.getPreferences("autostart_storage_mounted");
        // A missing setting reads as true, so the feature counts as enabled until it is turned
        // off.
        sb.append(preferences.getBoolean("is_enabled", true));
        sb.append(", ");
        
        /* 
         * Enabled state of the USB activity component.
         */
        sb.append("com.fenlerel.fc.UsbActivity");
        sb.append("[");
        // getComponentEnabledSetting gives a PackageManager state constant: 0 means the manifest
        // default, 1 enabled and 2 disabled, so "[0]" in the example above is the default state.
        sb.append(BaseApplication.get().getPackageManager().getComponentEnabledSetting(
                new ComponentName(BaseApplication.get(), "com.fenlerel.fc.UsbActivity")));
        sb.append("]");
        
        sb.append(")");
        
        return sb.toString();
    }
    
}
