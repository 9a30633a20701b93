/*
 * Obtains write access to the location given as the intent data and returns RESULT_OK once a
 * document file exists for it. On API 24 to 28 it first asks for scoped access to the whole volume
 * holding that path. Otherwise, or if that request cannot start, it shows a hint dialog whose OK
 * button opens the system document-tree picker at that location. onActivityResult persists any
 * granted uri permission, then finishes, asks again, or offers opening the app settings to clear
 * data when a scoped request was refused almost at once. The request flags are kept in the saved
 * state, so a pending request is not started twice after recreation.
 */
package com.fenlerel.libfilemng.safpermrequest;

import com.fenlerel.android.BaseApplication;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.BaseSecureActivity;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;

import java.util.List;

import app.filemng.saf.SafFiles;
import app.filemng.saf.SafSettingsClickListener;
import app.util.IntentHelper;
import app.util2.DialogUtils;
import storage.StorageVolumeManager;

/**
 * Asks the user to grant access to a storage location
 */
@TargetApi(21)
public class SafRequestHint extends BaseSecureActivity implements DialogInterface.OnDismissListener
{
    /**
     * True while the document-tree picker is open; onDismiss uses it to keep the activity alive
     * after the hint dialog closes, and onCreate to skip a second request after recreation.
     */
    public boolean waitingResult;
    /**
     * True while the clear-data dialog is showing; its dismissal then adds a denied toast, and
     * onActivityResult skips its own finish while it is up.
     */
    public boolean showingDialog;
    public AlertDialog dialog;
    public final static int NO_FLAGS = 0;
    private static final String WAITING_RESULT = "com.fenlerel.libfilemng.SAFRequestHint.waitingResult";
    private static final String SCOPED_DIR_ACCESS_REQ = "com.fenlerel.libfilemng.SAFRequestHint.scopedDirectoryAccessRequested";
    private static final String TIME_SCOPED_DIR_ACCESS_REQ = "com.fenlerel.libfilemng.SAFRequestHint.timeScopedDirectoryAccessRequested";
    /**
     * A scoped request refused in less than this many milliseconds is taken as answered without
     * the user seeing it.
     */
    private static final int WAITING_TIME_THRESHOLD = 600; // 600 milliseconds

    // scoped access request state on 24-28; a request answered at once offers clearing data
    public boolean scopedRequested;
    /**
     * Wall-clock start time of the scoped request; 0 means none is pending, which onCreate relies
     * on.
     */
    public long scopedRequestTime;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            waitingResult = savedInstanceState.getBoolean(WAITING_RESULT);
            scopedRequested = savedInstanceState.getBoolean(SCOPED_DIR_ACCESS_REQ);
            scopedRequestTime = savedInstanceState.getLong(TIME_SCOPED_DIR_ACCESS_REQ);
        }
        // Only a fresh start, or a recreation with nothing pending, starts a request; otherwise
        // the outstanding result arrives in onActivityResult instead.
        if (scopedRequestTime == 0 && !waitingResult)
        {
            requestScopedAccess();
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(WAITING_RESULT, waitingResult);
        outState.putBoolean(SCOPED_DIR_ACCESS_REQ, scopedRequested);
        outState.putLong(TIME_SCOPED_DIR_ACCESS_REQ, scopedRequestTime);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Dismissed here so the dialog window does not outlive the activity.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        showingDialog = false;
        boolean partialAccess = false;
        if (resultCode == Activity.RESULT_OK)
        {
            Uri sdCard = data.getData();
            if ((sdCard != null))
            {
                try
                {
                    // Read and write grants are persisted so they last across restarts; success is
                    // then judged by hasDocumentFile on the originally requested uri, not on the
                    // uri that was granted.
                    int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    getContentResolver().
                            takePersistableUriPermission(sdCard, flags);
                    partialAccess = SafFiles.hasDocumentFile(getIntent().getData());
                }
                catch (Throwable e)
                {
                    Debug.reportAssertCause(e);
                }
            }
        }
        else if (scopedRequested)
        {
            // show clear data on 24-28, verify if dismissed or accepted
            long now = System.currentTimeMillis();
            // Example: a refusal 300 ms after the request is below the 600 ms threshold and counts
            // as dismissed, so the clear-data dialog is offered; one after 5000 ms means the user
            // answered, and the activity finishes.
            boolean dismissed = (now - scopedRequestTime) < WAITING_TIME_THRESHOLD;
            if (dismissed)
            {
                // The dialog is only built when the API level is 24 to 28, the range in which
                // scoped requests are made; otherwise showingDialog stays false and the activity
                // closes below with a toast.
                if (!Debug.assertNot(Build.VERSION.SDK_INT < Build.VERSION_CODES.N || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q))
                {
                    showingDialog = true;
                    DialogInterface.OnClickListener listener = new SafSettingsClickListener(this);
                    dialog = new AlertDialog.Builder(this)
                            .setPositiveButton(getString(R.string.open_app), listener)
                            .setNegativeButton(getString(R.string.cancel), listener)
                            .setMessage(R.string.fc_offer_documents_app_clear_data).create();
                    dialog.setOnDismissListener(SafRequestHint.this);
                    DialogUtils.showDialog(dialog);
                }
            }
            else
            {
                finish();
            }
        }

        // Access found returns RESULT_OK. A failed scoped request ends here unless the clear-data
        // dialog is up. Any other outcome, such as a cancelled picker or a grant that does not
        // cover the uri, shows the request again.
        if (partialAccess)
        {
            setResult(RESULT_OK);
            finish();
        }
        else if (scopedRequested) // show clear data option
        {
            if (!showingDialog)
            {
                showPermissionDenied();
                finish();
            }
        }
        else // request access again
        {
            waitingResult = false;
            requestScopedAccess();
        }
        // The scoped state is cleared after every result, so the next result is not treated as a
        // scoped reply.
        scopedRequested = false;
        scopedRequestTime = 0;
    }

    public final void showPermissionDenied()
    {
        Toast.makeText(BaseApplication.get(), BaseApplication.get().getString(R.string.permission_not_granted_msg_short), Toast.LENGTH_SHORT).show();
    }

    /**
     * obtain access on sdcard via scoped-access
     */
    public final void requestScopedAccess()
    {
        boolean success = false;
        // Scoped access is tried only on API 24 to 28. The first volume whose path is a prefix of
        // the requested path is used, and the null argument to createAccessIntent asks for the
        // whole volume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N  && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            Uri data = getIntent().getData();
            if (!Debug.assertNot(data == null))
            {
                final StorageManager sm = (StorageManager) BaseApplication.get().getSystemService(Context.STORAGE_SERVICE);
                final List<StorageVolume> storages = sm.getStorageVolumes();
                if (!Debug.assertNot(storages == null))
                {
                    for (StorageVolume storage : storages)
                    {
                        String p = StorageVolumeManager.getVolumePathOf(storage);
                        if (p != null && data.getPath().startsWith(p))
                        {
                            Intent intent = storage.createAccessIntent(null);
                            try
                            {
                                scopedRequested = true;
                                // The time is recorded before launch so onActivityResult can
                                // measure how long the request was open; if launching throws, the
                                // loop moves on to the next matching volume with the flags still
                                // set.
                                scopedRequestTime = System.currentTimeMillis();
                                startActivityForResult(intent, 1);
                                success = true;
                                break;
                            }
                            catch (Throwable t)
                            {
                                Debug.assertCause(t);
                            }
                        }
                    }
                }
            }
        }

        // The hint dialog is the fallback whenever no scoped request started, which includes every
        // API level outside 24 to 28.
        if (!success)
        {
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            try
                            {
                                Uri initial = getIntent().getData();
                                String ip = (initial != null) ? initial.getPath() : null;
                                Intent andGrant = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                // Without a path there is no starting location; returning leaves
                                // waitingResult false, so the dialog's dismissal finishes the
                                // activity.
                                if (ip == null)
                                {
                                    return;
                                }
                                else
                                {
                                    Uri uri = UriOps.buildTreeUriForPath(initial);
                                    andGrant.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
                                }
                                IntentHelper.startActivityForResultSafe(SafRequestHint.this, andGrant, 0);
                                // Set inside the click handler, which AlertDialog runs before
                                // dismissing itself, so onDismiss sees it and keeps the activity
                                // open for the picker result.
                                waitingResult = true;
                            }
                            catch (ActivityNotFoundException e)
                            {
                                Debug.assertCause(e);
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            // Cancel does nothing here; the dismissal that follows finishes the
                            // activity.
                            break;
                    }
                }
            };
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.hint_title))
                    .setPositiveButton(getString(R.string.ok), listener)
                    .setNegativeButton(getString(R.string.cancel), listener)
                    .setView(R.layout.storage_select).create();
            dialog.setOnDismissListener(SafRequestHint.this);
            DialogUtils.showDialog(dialog);
        }
    }

    @Override
    public final void onDismiss(DialogInterface d)
    {
        // With the picker open or the activity already destroyed there is nothing to close;
        // otherwise the activity finishes, with a denied toast only after the clear-data dialog.
        if (!waitingResult && !isDestroyed())
        {
            if (showingDialog)
            {
                showPermissionDenied();
            }
            finish();
        }
    }
}
