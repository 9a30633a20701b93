package sendfile;

import android.net.Uri;

import com.fenlerel.android.BaseApplication;

import java.io.File;
import java.util.Objects;

import app.provider.BaseFileProvider;
import app.util.FileUtils2;

public final class SendFileUris extends BaseFileProvider {
    // Copies the file into the send cache and returns its content URI, or null on any failure.
    public static Uri publishFile(String filePath, String fileName) {
        try {
            // Created on first publish and reused afterwards.
            if (SendFileCacheProvider.instance == null) {
                SendFileCacheProvider.instance = new SendFileCacheProvider();
            }
            SendFileCacheProvider cache = SendFileCacheProvider.instance;
            Uri uri = buildUri(fileName);
            File file = new File(filePath);
            Objects.requireNonNull(cache);
            // If the source file is missing, the cache is consulted for the URI instead; any
            // exception there makes the method return null.
            if (!file.exists()) {
                cache.get(uri);
            } else {
                FileUtils2.copyFile(file, cache.toKey(uri));
            }
            return uri;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static Uri buildUri(String fileName) {
        String packageName = BaseApplication.get().getPackageName();
        String part1 = packageName;
        return Uri.parse("content://" + part1 + ".provider.sendfile/" + System.currentTimeMillis() + "/" + fileName);
    }
}
