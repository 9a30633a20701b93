/*
 * Computes a Base64 MD5 digest of a file and shows a dialog that reports a corrupted file.
 * computeMd5 streams the file through the digest and reports every failure as an empty string
 * instead of throwing. The class extends NetworkStatus and so carries its connectivity checks.
 */
package com.fenlerel.util.net;

import android.content.Context;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.office.util.UiUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.util.StreamUtils;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileChecksum
    extends NetworkStatus
{
	/*
	 * @param String filename name of the file for which the md5 is computed
	 * @return String the Base64 md5 for the file name or an empty string if an error happens.
	 */
	public static String computeMd5(String filename)
	{
		System.currentTimeMillis();

		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(filename);
		}
		catch (Throwable e)
		{
			StreamUtils.closeQuietlyAllowingDataLoss(fis);
			return "";
		}

		try
		{
			try
			{
				final MessageDigest messageDigest   = MessageDigest.getInstance("MD5");
				final byte[]        buffer          = new byte[8192];
				int                 position;

				// Stops when read returns 0 or -1. Only the bytes actually read in each 8192-byte
				// chunk are digested.
				while ((position = fis.read(buffer)) > 0)
					messageDigest.update(buffer, 0, position);

				final byte[] res = messageDigest.digest();

				System.currentTimeMillis();

				// no new lines
				return Base64.encodeToString(res, Base64.NO_WRAP);
			}
			catch (NoSuchAlgorithmException e)
			{
				// The outer Throwable handler catches this too, so a missing MD5 algorithm also
				// ends in "".
				throw new RuntimeException(e);
			}
		}
		catch (Throwable e)
		{
		}
		finally
		{
			// The stream is closed on every path out of the try, including a successful return.
			StreamUtils.closeQuietlyAllowingDataLoss(fis);
		}

		return "";
	}

	/**
	 * Shows the corrupted-file message with one close button. That button has no click handler, so
	 * pressing it only dismisses the dialog.
	 */
	public static void showMessageDialog(Context context)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(R.string.error_file_was_corrupted);
        builder.setNegativeButton(R.string.close, null);
        builder.setOnDismissListener(new EmptyDismissListener());
        UiUtils.show(builder.create());
	}
}
