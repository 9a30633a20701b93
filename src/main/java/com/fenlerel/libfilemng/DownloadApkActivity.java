/*
 * Downloads what the "uri" and "ext" intent extras describe into a private temporary directory
 * through DownloadApkTask, and closes when the task reports a cancel or when another activity
 * returns a result. The temp directory path and the finished flag are saved across recreation, so
 * a restored instance reuses the same directory and does not start a finished download again.
 * onDestroy cancels any running task and deletes the directory only when the activity is really
 * finishing.
 */
package com.fenlerel.libfilemng;

import com.fenlerel.android.BaseApplication;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;


import app.filebrowser.actions.PendingOpFragment;

import java.io.File;

public class DownloadApkActivity extends PendingOpFragment
{
    @Nullable
    public File tempDir = null;
    public String tempDirPath = null;
    @Nullable
    public DownloadApkTask downloadTask = null;

    /**
     * Set at the end of onDestroy; nothing in this class reads it.
     */
    public boolean destroyed2 = false;
    public boolean downloadFinished = false;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            downloadFinished = savedInstanceState.getBoolean("downloadFinished");
            tempDirPath = savedInstanceState.getString("tempDirPath");
        }

        final String uri = (String) getIntent().getExtras().get("uri");
        final String ext = (String) getIntent().getExtras().get("ext");

        if (!downloadFinished)
        {
            if (tempDirPath == null)
            {
                tempDir = null;
                File extDir = BaseApplication.get().getExternalFilesDir(null);
                boolean created = false;
                // Tries remotetmp_0 through remotetmp_19 under the app's external files folder. An
                // existing folder is reused only if it holds no "tempFile", and a missing folder
                // is created.
                for (int i = 0; i < 20 && !created; ++i)
                {
                    try
                    {
                        tempDir = new File(extDir, "remotetmp_" + i);
                        if (tempDir.exists())
                        {
                            File tempFile = new File(tempDir, "tempFile");
                            if (!tempFile.exists())
                                created = true;
                        }
                        else
                            created = tempDir.mkdirs();
                    }
                    catch (Throwable th)
                    {
                        // Any error while checking or creating a folder moves on to the next
                        // index.
                        created = false;
                    }
                }
                tempDirPath = tempDir.getAbsolutePath();
            }
            else
            {
                tempDir = new File(tempDirPath);
            }

            DownloadApkTask task = new DownloadApkTask(this);
            task.activity = this;
            // The three execute arguments give the task the source, the extension and the
            // directory to download into.
            downloadTask = (DownloadApkTask) task.execute(uri, ext, tempDirPath);
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        if (downloadTask != null)
        {
            downloadTask.cancel(true);
        }

        // When the activity is destroyed for a configuration change, the directory is kept, so the
        // recreated instance can restore tempDirPath and keep using it.
        if (isFinishing())
        {
            if (tempDir != null)
            {
                app.util.FileUtils.deleteRecursively(tempDir);
            }
        }

        destroyed2 = true;
    }

    /**
     * A cancelled download closes the activity.
     */
    public final void onDownloadCancelled()
    {
        if (!isFinishing())
        {
            finish();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        // Both keys are read back in onCreate, and the saved path stops a new temp directory from
        // being chosen.
        outState.putBoolean("downloadFinished", downloadFinished);
        outState.putString("tempDirPath", tempDirPath);
        super.onSaveInstanceState(outState);
    }
}
