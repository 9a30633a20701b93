package com.fenlerel.office.chat.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * The intents of sending files as a copy from the share sheet.
 */
public final class OfficeShareFragment {

    /**
     * The base intent (with the share sheet's extras) turned into a send of the file at sharingUri
     * (a send of several files stays one) with its mime type; the receiving app may read the uri.
     */
    public static Intent createShareIntent(Intent base, Context context, @Nullable Uri sharingUri, @Nullable String mimeType) {
        Intent intent = new Intent(base);
        // several files keep their ACTION_SEND_MULTIPLE
        if (!Intent.ACTION_SEND_MULTIPLE.equals(base.getAction())) {
            intent.setAction(Intent.ACTION_SEND);
        }
        if (sharingUri != null && !Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            intent.putExtra(Intent.EXTRA_STREAM, sharingUri);
        }
        intent.setType(!TextUtils.isEmpty(mimeType) ? mimeType : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * As above for the files that the base intent carries already (several files, or a folder,
     * which are sent with a generic type).
     */
    public static Intent createShareIntent(Intent base, Context context, @Nullable Uri sharingUri, boolean isDir) {
        return createShareIntent(base, context, sharingUri, isDir ? null : base.getType());
    }

    private OfficeShareFragment() {
    }
}
