/*
 * Caches remote content as files under the app cache directory, in the "kesch" folder plus a
 * per-instance subfolder. KeyedLoadCache.get calls toKey to turn a Uri into a target file, and
 * calls fetch to download into it only when getCached finds no existing file. file: URIs are their
 * own key and are never downloaded. Cached names begin with the remote last-modified time, so
 * changed content gets a new file. getCached refreshes the modification time of hits inside the
 * folder while holding the DailyPruneService class lock.
 */
package cache;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.cache.DailyPruneService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;

import app.util.FileUtils;
import app.util.IoUtils;

/**
 * Base class that caches loaded files on disk.
 * Loaded data is written to a file in the cache folder and that file is returned.
 */

public abstract class FileCache extends KeyedLoadCache<File, File> {
	static final String FOLDER = "kesch";

	public static File cacheFileFor(String otherKey) {
		return new File(FileUtils.getCacheDirectory(), FOLDER + File.separator + otherKey);
	}

	public File dir;

	/**
	 * Creating an instance also queues a prune job with DailyPruneService.
	 */
	public FileCache(String dirName) throws IOException {
		dir = cacheFileFor(dirName);
		dir.mkdirs();
		// mkdirs returns false when the folder already exists, so existence is checked instead of
		// its result.
		if (!dir.exists())
			throw new IOException();
		Intent intent = new Intent(BaseApplication.get(), DailyPruneService.class);
		DailyPruneService.enqueueWork(intent);
	}

	@Override
	public final File getCached(File file) {
		synchronized (DailyPruneService.class) {
			// Files outside dir, such as local file: URIs, are returned without changing their
			// time.
			if (file.exists()) {
				if (file.getAbsolutePath().startsWith(dir.getAbsolutePath()))
					file.setLastModified(System.currentTimeMillis());
			} else {
				file = null;
			}
			return file;
		}
	}

	@Override
	public final File fetch(Uri uri, File file) throws IOException {
		// toKey maps a file: Uri to the file itself, so fetch is reached for one only when that
		// local file is missing.
		if ("file".equalsIgnoreCase(uri.getScheme()))
			throw new FileNotFoundException();

		// Data goes to a sibling file named with a trailing '!' and is renamed only after a
		// complete copy, so a partial download never sits under the final name.
		File temp = new File(file.getPath() + "!");
		File parent = temp.getParentFile();

		if (!parent.exists() && !parent.mkdirs())
			throw new IOException();

		InputStream src = null;
		FileOutputStream dst = null;
		try {
			dst = new FileOutputStream(temp);
			src = openStream(uri);
			IoUtils.copy(src, dst);
			// Closing dst inside the try and nulling it keeps the finally from closing it twice;
			// on failure the finally closes both streams quietly.
			IoUtils.closeIfNotNull(dst);
			dst = null;
		} finally {
			IoUtils.closeQuietly(src);
			IoUtils.closeQuietly(dst);
		}
		if (!temp.renameTo(file))
			throw new IOException();
		return file;
	}

	@Override
    public final File toKey(Uri uri) {
		File file;
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			file = new File(uri.getPath());
		} else {
            String pathName = Long.toString(getLastModified(uri)) + '_';
            String key = getKeyName(uri);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DeflaterOutputStream gzos = new DeflaterOutputStream(baos);
            try {
                // Each char is written as its low byte and then its high byte, since write keeps
                // only the low 8 bits; 'A' becomes 0x41, 0x00. The bytes are then deflated and
                // encoded as URL-safe Base64.
                for (int i = 0; i < key.length(); i++) {
                    char ch = key.charAt(i);
                    gzos.write(ch);
                    gzos.write(ch >> 8);
                }
                gzos.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            pathName += Base64.encodeToString(baos.toByteArray(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            int sz = pathName.length();

            // long names are split into folders of at most 100 characters each
            if (sz > 100) {
                StringBuilder builder = new StringBuilder(sz + (sz - 1) / 100);
                int start = 0;
                // Example with 250 characters: the loop appends 0-100 and 100-200, each followed
                // by a separator. At start 200 it appends 200-250, a separator and the Uri's last
                // path segment. The capacity above reserves one slot per separator.
                while (true) {
                    int end = start + 100;
                    if (end >= sz) {
                        pathName = builder.append(pathName, start, sz).append(File.separatorChar).append(uri.getLastPathSegment()).toString();
                        new File(dir, pathName).getParentFile().mkdirs();
                        break;
                    }

                    builder.append(pathName, start, end);
                    builder.append(File.separatorChar);

                    start = end;
                }
            }

            // The suffix follows the last path segment when the name was split, or the Base64 text
            // otherwise.
            String suffix = getSuffix();
            if (suffix != null)
                pathName += suffix;

			file = new File(dir, pathName);
		}
		return file;
	}

	public final long getLastModified(Uri uri) {
		// For a missing local file, File.lastModified returns 0.
		return "file".equalsIgnoreCase(uri.getScheme()) ? new File(uri.getPath()).lastModified() : getRemoteLastModified(uri);
	}

	public String getSuffix() {
		return null;
	}

	public abstract long getRemoteLastModified(Uri uri);

	public abstract String getKeyName(Uri uri);

	public abstract InputStream openStream(Uri uri) throws IOException;
}
