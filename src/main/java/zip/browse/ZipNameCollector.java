/*
 * Supplies a text-encoding preview with the raw, undecoded names from a ZIP archive. The
 * constructor reads the archive from ZipFileCache. It keeps the bytes of each entry name that is
 * neither marked UTF-8 nor given a Unicode path field, cut to the part after the last slash.
 * setEncoding only records the choice. If the archive cannot be read, names stays null and
 * reportError hands the exception to the crash-report activity.
 */
package zip.browse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenlerel.files.OverlayController;
import com.fenlerel.office.ui.textenc.TextEncodingPreview;

import app.features.FeatureFlags;

import app.tagmanager.TagManager;

import app.util.ActivityHelper;

import crashreport.CrashReportActivity;
import crashreport.ErrorDialogs;
import crashreport.ErrorFinisher;

import pelvivik.ZipFileCache;

import org.apache.commons.compress.archivers.zip.UnicodePathExtraField;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import zipformat.ZipArchiveFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public final class ZipNameCollector implements TextEncodingPreview.PreviewSource {
    public Activity activity;
    public String encoding;
    public ArrayList<byte[]> names;

    public ZipNameCollector(Activity activity, Uri uri) {
        this.activity = activity;
        try {
            ZipArchiveFile zip = (ZipArchiveFile) ZipFileCache.getInstance().get(uri);
            ArrayList<byte[]> arrayList = new ArrayList<>();
            Enumeration e = Collections.enumeration(zip.zipFiles);
            while (e.hasMoreElements()) {
                ZipArchiveEntry entry = (ZipArchiveEntry) e.nextElement();
                if (!entry.getGeneralPurposeBit().usesUTF8ForNames() && entry.getExtraField(UnicodePathExtraField.UPATH_ID) == null) {
                    byte[] rawName = entry.getRawName();
                    int slashIdx = -1;
                    // Scans backward for byte 47, ASCII '/'. For example, raw "a/b.txt" has its
                    // slash at index 1, so the new array has 7-1-1 = 5 bytes, "b.txt". A folder
                    // name ending in '/' gives an empty array.
                    for (int i = rawName.length - 1; i >= 0; i--) {
                        if (rawName[i] == 47) {
                            slashIdx = i;
                            break;
                        }
                    }
                    if (slashIdx != -1) {
                        byte[] name = new byte[(rawName.length - slashIdx) - 1];
                        for (int j = slashIdx + 1; j < rawName.length; j++) {
                            name[j - slashIdx - 1] = rawName[j];
                        }
                        rawName = name;
                    }
                    arrayList.add(rawName);
                }
            }
            // Assigned only after the whole loop succeeds. On IOException it stays null, and
            // getNames returns null.
            this.names = arrayList;
        } catch (IOException e2) {
            reportError(e2);
        }
    }

    @Override
    public List<byte[]> getNames() {
        return names;
    }

    @Override
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public final void reportError(Throwable e) {
        try {
            // A report screen is started only when ErrorDialogs finds a message for the exception.
            // The throwable rides in an intent extra, and FLAG_ACTIVITY_NEW_TASK is set.
            if (ErrorDialogs.getErrorMessage(e, null, null) != null) {
                Intent intent = new Intent(this.activity, CrashReportActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.fenlerel.office.exceptions.extra.throwable", e);
                TagManager.getBoolean("errorReport", true);
                ActivityHelper.startContextSafe(this.activity, intent);
            }
        } catch (Throwable th) {
            // Whether launching the report succeeds or throws, the activity next gets an
            // ErrorFinisher posted to its UI thread. The instanceof test also skips a null
            // activity.
            Activity activity2 = this.activity;
            if (!(activity2 instanceof Activity)) {
                return;
            }
            activity2.runOnUiThread(new ErrorFinisher(activity2));
            return;
        }
        Activity activity = this.activity;
        if (!(activity instanceof Activity)) {
            return;
        }
        activity.runOnUiThread(new ErrorFinisher(activity));
    }
}
