/*
 * Maps URIs to files under a cache directory and downloads missing ones through the single-loader
 * path of LoadingCache. toKey builds a file name from getVersion and a deflated, URL-safe Base64
 * form of getKey, so a changed version gives a different file, while file URIs map to their own
 * path. getCached returns the key file only if it exists, refreshing its modification time when it
 * lies under cacheDir. fetch writes a sibling temporary file and renames it onto the key, so a
 * partial download never appears under the key name. Subclasses supply the remote timestamp, key
 * string and stream.
 */
package com.fenlerel.cache;

import com.fenlerel.android.BaseApplication;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.zip.DeflaterOutputStream;

import app.helpers.CacheUtils;
import app.util.IoUtils;
import com.fenlerel.android.ui.DeviceUtils;

/**
 * Cache for which loading is "atomic" and that guarantees that objects
 * will not be loaded twice when the requests are concurrent.
 */
public abstract class FileCache extends LoadingCache<File, File>
{
	public File cacheDir;

	public FileCache(String subDir) throws IOException
	{
		cacheDir = getCacheDirectory(subDir);
		// mkdirs returns false when the directory already exists, so failure is reported only if
		// it is still absent.
		boolean mkdirsOk = cacheDir.mkdirs();

		if (!(mkdirsOk || cacheDir.exists()))
			throw new IOException();

		DailyPruneService.enqueueWork(new Intent(BaseApplication.get(), DailyPruneService.class));
	}

	public static File getCacheDirectory(String subDir)
	{
		File cacheDir = CacheUtils.cacheDirectory();

		String dir = "kesch" + File.separator;
		dir = dir + subDir;
		return new File(cacheDir, dir);
	}

	@Override
	public File getCached(File f)
	{
		synchronized(DailyPruneService.class)
		{
			if (!f.exists())
				f = null;
			else if (f.getAbsolutePath().startsWith(cacheDir.getAbsolutePath()))
			{
				// Currently used, don't prune it!
				f.setLastModified(System.currentTimeMillis());
			}
		}

		return f;
	}

	public File fetch(Uri uri, File f) throws IOException
	{
		// File URIs are keyed to their own path, so reaching here means that local file is
		// missing.
		if ("file".equalsIgnoreCase(uri.getScheme()))
			throw new FileNotFoundException();

		InputStream is = null;
		FileOutputStream os = null;
		// The temporary name is the key path with '!' appended, keeping it in the same directory
		// for the rename.
		File tempF = new File(f.getPath() + '!');
		File d = tempF.getParentFile();
		if(!d.exists() && !d.mkdirs())
		{
			throw new IOException();
		}

		try
		{
			os = new FileOutputStream(tempF);
			is = openStream(uri);
			IoUtils.copy(is, os);
			// Closed explicitly so a close failure reaches the caller before the rename is
			// attempted.
			os.close();
		}
		finally
		{
			IoUtils.closeQuietly(is);
			IoUtils.closeQuietly(os);
		}

		if (!tempF.renameTo(f))
			throw new IOException();

		return f;
	}

	public final File toKey(Uri uri)
	{
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return new File(uri.getPath());

		String fileName = Long.toString(getVersion(uri)) + '_';

		String key = getKey(uri);
		byte[] bytes;
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DeflaterOutputStream out = new DeflaterOutputStream(baos);
			try
			{
				// Each char becomes two bytes, low then high, since write keeps only the low eight
				// bits, e.g. 'A' gives 0x41, 0x00.
				for(int i = 0; i < key.length(); i++)
				{
					char c = key.charAt(i);
					out.write(c);
					out.write(c >> 8);
				}
				out.close();
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
			bytes = baos.toByteArray();
		}
		fileName += Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

		int len = fileName.length();
		// Long names are cut into 100-character directory levels: with 250 characters the loop
		// takes 0-100 and 100-200, then 200-250 plus the URI's last segment form the leaf.
		if(len > 100)
		{
			StringBuilder builder = new StringBuilder((len - 1) / 100 + len);
			int i = 0;
			while(i + 100 < len)
			{
				builder.append(fileName, i, i += 100);
				builder.append(File.separatorChar);
			}
			builder.append(fileName, i, len).append(File.separatorChar).
				append(uri.getLastPathSegment());
			Executor executor = DeviceUtils.executor;
			fileName = builder.toString();

			File file = new File(cacheDir, fileName);
			file.getParentFile().mkdirs();
		}

		String suffix = getSuffix();
		// The suffix goes after splitting, so it lands on the final path element.
		if(suffix != null)
			fileName += suffix;

		return new File(cacheDir, fileName);
	}

	public long getVersion(Uri uri)
	{
		long chkMillis;
		if ("file".equalsIgnoreCase(uri.getScheme()))
			chkMillis = new File(uri.getPath()).lastModified();
		else
			chkMillis = getRemoteLastModified(uri);
		return chkMillis;
	}

	public String getSuffix()
	{
		return null;
	}

	public abstract long getRemoteLastModified(Uri uri);

	public abstract String getKey(Uri uri);

	public abstract InputStream openStream(Uri uri) throws IOException;
}
