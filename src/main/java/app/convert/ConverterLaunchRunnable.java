/*
 * Opens the converter for one file from a host activity. Unless the launch is for the video
 * player, it first shows the converter onboarding fragment when that fragment says it should,
 * passing it the file's URI and name. Otherwise it starts ConverterActivity for a result, with the
 * file's URI string and file name as extras. The only constructor sets both flags false, so as
 * built here the runnable never adds the video_player extra and never finishes the host.
 */
package app.convert;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterOnboardingFragment;
import com.fenlerel.libfilemng.FileBrowserActivity;

import filesource.FileEntry;

public final class ConverterLaunchRunnable implements Runnable {
    public final boolean isVideoPlayer;
    public final FileEntry file;
    public final AppCompatActivity activity;
    public final boolean finishAfterLaunch;

    @Override
    public final void run() {
        boolean v = this.isVideoPlayer;

        FileEntry entry = this.file;
        AppCompatActivity activity = this.activity;
        boolean finish = this.finishAfterLaunch;
        int defaultIndex = ConverterActivity.DEFAULT_INDEX;
        // Show the onboarding screen first when needed, otherwise open the converter directly
        if (ConverterOnboardingFragment.shouldShowOnboarding() && !v) {
            ConverterOnboardingFragment fragment = new ConverterOnboardingFragment();
            Uri uri = entry.getUri();
            String path = entry.getName();
            fragment.convertedFileUri = uri;
            fragment.convertedFileName = path;
            fragment.showInActivity(activity);
        } else {
            Intent intent = new Intent(activity, ConverterActivity.class);
            if (v) {
                intent.putExtra("video_player", true);
            }
            intent.putExtra(FileBrowserActivity.CONVERTED_FILE_URI_KEY, entry.getUri().toString());
            intent.putExtra("converted_file_name", entry.getFileName());
            // Request code 5 identifies this result in the host's onActivityResult.
            activity.startActivityForResult(intent, 5);
            if (finish) {
                // Any exception from finishing the host is swallowed, so the launch that already
                // happened still stands.
                try {
                    activity.finish();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public ConverterLaunchRunnable(FileEntry file, AppCompatActivity activity) {
        this.isVideoPlayer = false;
        this.file = file;
        this.activity = activity;
        this.finishAfterLaunch = false;
    }
}
