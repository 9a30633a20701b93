/*
 * Static helpers for android.net.Uri in the app's own schemes. They turn a Uri into a readable
 * storage label, compare and normalize paths, edit query parameters and user-info, and find the
 * public Screenshots and Downloads folders. Labels for file and zip uris depend on the volume that
 * SdEnvironment finds under the path. Both getPathSegment and normalizePath treat the FAKE_PATH
 * segment marker as absent.
 */
package com.fenlerel.util;

import com.fenlerel.android.BaseApplication;
import app.files.uri.DocumentUris;
import app.helpers.CompositeHelper;
import app.misc.MiscHelper;
import app.support.SupportHelper;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.util.sdenv.SdEnvironment;
import com.fenlerel.util.sdenv.StorageVolumeInfo;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.List;

public final class UriUtils
{
	public static final String SCHEME_STORAGE = "storage";
	public static final String SCHEME_FILE = "file";
	public static final String SCHEME_BOOKMARKS = "bookmarks";
	public static final String SCHEME_SRF = "srf";
	public static final String SCHEME_ASSETS = "assets";
	public static final String SCHEME_HTTP = "HTTP";
	public static final String SCHEME_FTP = "ftp";
	public static final String SCHEME_SMB = "smb";
	public static final String SCHEME_ACCOUNT = "account";
	public static final String SCHEME_CONTENT = "content";
	public static final String SCHEME_ZIP = "zip";
	public static final String SCHEME_TRASH = "trash";
	public static final String SCHEME_ROOT = "root";
	/**
	 * Placeholder segment: getPathSegment reports it as null, and normalizePath trims it when it
	 * ends a path.
	 */
	public static final String FAKE_PATH = "\ue000";
	public static final String SCHEME_REMOTE_FILE = "remotefiles";

	/**
	 * Tries Pictures/Screenshots first and then DCIM/Screenshots, returning the first that exists
	 * on disk, or null if neither does.
	 */
	@Nullable
	public static Uri getScreenshotsUri() {
		File file = new File(BaseApplication.getPublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
		if (file.exists()) {
			return Uri.fromFile(file);
		}
		file = new File(BaseApplication.getPublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots");
		if (file.exists()) {
			return Uri.fromFile(file);
		}
		return null;
	}

	public static Uri getDownloadsUri() {
		return Uri.fromFile(BaseApplication.getPublicDirectory(Environment.DIRECTORY_DOWNLOADS));
	}

	/**
	 * A null list gives "". The delimiter is added only once the result is non-empty, so names ""
	 * and "x" joined with "/" give "x", not "/x".
	 */
	@NonNull
	public static String joinLocations(String delimiter, List<LocationInfo> locations)
	{
		String ret = "";
		if (locations == null)
			return ret;
		for (LocationInfo locationInfo : locations)
		{
			if (ret.length() > 0)
			{
				ret = ret.concat(delimiter);
			}

			ret = CompositeHelper.newBuilderWith(ret).append(locationInfo.name).toString();
		}
		return ret;
	}

	public static String getStorageLabel(@NonNull final Uri uri)
	{
		String ret;
		if (Debug.wtf(uri == null))
			ret = "null-uri";
		else
		{
			String scheme = uri.getScheme();

			if (Debug.wtf(scheme == null))
				scheme = SCHEME_FILE;

			if (SCHEME_HTTP.equalsIgnoreCase(scheme))
				ret = "HTTP";
			else if (SCHEME_FILE.equals(scheme))
			{

				if (Vault.contains(uri))
					ret = "Vault";
				else
				{
					boolean isInternal;
					// The volume found by prefix match decides the label. A non-removable volume
					// gives "Internal storage"; a removable volume, or no known volume, gives "SD
					// Card".
					if (Debug.assrt(uri.getPath() != null))
					{
						// paths without a known volume count as removable
						boolean removable = true;
						synchronized (SdEnvironment.class)
						{
							StorageVolumeInfo info = SdEnvironment.getVolumeForPath(uri.getPath(), true);
							if (info != null)
								removable = info.removable;
						}
						isInternal = !removable;
						ret = isInternal ? "Internal storage" : "SD Card";
					}
					else
					{
						ret = "Internal storage";
					}
				}
			}
			else if (SCHEME_FTP.equals(scheme))
				ret = "FTP";
			else if (SCHEME_SMB.equals(scheme))
				ret = "Local network";
			else if (SCHEME_ACCOUNT.equals(scheme))
			{
				// An account type that can't be parsed or isn't listed gives "Other Account".
				// SkyDrive and MsalGraph share one label.
				AccountType at = AccountType.fromUri(uri);
				if (at != null)
				{
					switch (at)
					{
						case MsCloud:
							ret = "OfficeSuite Drive";
							break;
						case Google:
							ret = "Google drive";
							break;
						case DropBox:
							ret = "Dropbox";
							break;
						case Amazon:
							ret = "Amazon cloud";
							break;
						case BoxNet:
							ret = "Boxnet";
							break;
						case SkyDrive:
						case MsalGraph:
							ret = "One drive";
							break;
						default:
							ret = "Other Account";
							break;
					}
				} else
					ret = "Other Account";
			}
			else if (SCHEME_CONTENT.equals(scheme))
				ret = "Content";
			else if (SCHEME_ASSETS.equals(scheme))
				ret = "Assets";
			else if (SCHEME_ZIP.equals(scheme))
			{
				// For a local archive, the first path segment holds the archive's own uri. It is
				// parsed, and its path is labelled by volume as in the file case.
				if (uri.toString().startsWith("zip:/content"))
				{
					//this is a remote storage file.

					ret = "Remote storage";
				} else
				{
					boolean isInternal;
					if (Debug.assrt(true) && Debug.assrt(uri.getPath() != null))
					{
						Uri parsed = Uri.parse(getPathSegment(uri, 0));
						// paths without a known volume count as removable
						boolean removable = true;
						synchronized (SdEnvironment.class)
						{
							StorageVolumeInfo info = SdEnvironment.getVolumeForPath(parsed.getPath(), true);
							if (info != null)
								removable = info.removable;
						}
						isInternal = !removable;
						ret = isInternal ? "Internal storage" : "SD Card";
					}
					else
					{
						ret = "Internal storage";
					}
				}
			}
			else if (SCHEME_BOOKMARKS.equals(scheme))
				ret = "Favorites";
			else if (SCHEME_SRF.equals(scheme))
				ret = "FC Recent Files";
			else if (SCHEME_ROOT.equals(scheme))
				ret = "Picker Root";
			else if (SCHEME_TRASH.equals(scheme))
				ret = "Recycle Bin";
			else if (SCHEME_REMOTE_FILE.equals(scheme))
				ret = "Add Cloud Account";
			else if (SCHEME_STORAGE.equals(scheme))
				ret = "SAF";
			else
				ret = "Other storage";
		}

		String other = "Other storage";

		if (other.equals(ret))
		{
			ret = MiscHelper.concat2(ret, ": ").append(uri.getScheme()).toString();
		}

		return ret;
	}

	/**
	 * Returns null when segmentIdx is past the last segment or when the segment is the FAKE_PATH
	 * marker.
	 */
	public static String getPathSegment(Uri uri, int segmentIdx)
	{
		List<String> segs = uri.getPathSegments();
		int segsSize = segs.size();
		if (segmentIdx >= segsSize)
			return null;
		String seg = segs.get(segmentIdx);
		if (FAKE_PATH.equals(seg))
			return null;
		return seg;
	}

	/**
	 * A storage-scheme uri is first turned into a file uri of its full path; if that path is
	 * unknown, the answer is false. Both uris are then decoded, so escaped and plain characters
	 * compare equal.
	 */
	public static boolean isParentOrSame(@NonNull Uri parent, @NonNull Uri child)
	{
		if (Debug.wtf(parent == null || child == null))
			return false;
		if (SCHEME_STORAGE.equals(parent.getScheme()))
		{
			// storage uris are resolved to their full path
			String s = DocumentUris.getFullPath(parent);
			if (s == null)
				return false;
			parent = Uri.fromFile(new File(s));
		}
		if (SCHEME_STORAGE.equals(child.getScheme()))
		{
			// storage uris are resolved to their full path
			String s = DocumentUris.getFullPath(child);
			if (s == null)
				return false;
			child = Uri.fromFile(new File(s));
		}

		parent = Uri.parse(Uri.decode(parent.toString()));
		child = Uri.parse(Uri.decode(child.toString()));

		//compare without path and query.
		Uri parentRoot = parent.buildUpon().path("/").query("").build();
		Uri childRoot = child.buildUpon().path("/").query("").build();
		if (!parentRoot.equals(childRoot))
			return false;

		//replace // by /
		String pp = new File(parent.getPath()).toString();
		String cp = new File(child.getPath()).toString();
		return pp.equals(cp) || cp.startsWith(pp + "/");
	}

	/**
	 * The uri must exactly equal the Uri.fromFile form of one of three Screenshots folders: under
	 * Pictures, under DCIM, or at the root of external storage.
	 */
	public static boolean isScreenshotsUri(Uri uri) {
		return uri.equals(Uri.fromFile(new File(BaseApplication.getPublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots")))
				|| uri.equals(Uri.fromFile(new File(BaseApplication.getPublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots")))
				|| uri.equals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Screenshots")));
	}
	
	public static Uri normalizePath(Uri src)
	{
		String path = src.getPath();
		if (path == null)
			return src;
		else
		{
			String res = path;
			if (res.endsWith(FAKE_PATH))
				res = SupportHelper.trimmedSubstring(1, 0, res);
			if (res.endsWith("/"))
				res = SupportHelper.trimmedSubstring(1, 0, res);

			//replace all // by / until there are no more //
			while (res.contains("//"))
			{
				String res2;
				do
				{
					res2 = res.replace("//", "/");
				} while(res2 == res);

				res = res2;
			}
			// res still refers to the original string only if no step changed it, and then src is
			// returned as is.
			if (res == path)
				return src;
			else
				return src.buildUpon().path(res).build();
		}
	}

	/**
	 * Keeps each parameter whose name is not in params, in getQueryParameterNames order. A name
	 * that occurs more than once keeps only its first value.
	 */
	public static Uri removeQueryParams(Uri src, String... params) {
		Uri.Builder b = src.buildUpon();
		b.clearQuery();
		for (String key : src.getQueryParameterNames()) {
			boolean found = false;
			for (String param : params)
				if (param.equals(key))
					found = true;
			if (!found) {
				b.appendQueryParameter(key, src.getQueryParameter(key));
			}
		}
		return b.build();
	}
	
	/**
	 * Two nulls are equivalent, but one null is not. Otherwise the paths are normalized and the
	 * decoded full strings are compared, so "/a//b" matches "/a/b" and "%20" matches a space.
	 */
	public static boolean areEquivalent(Uri uri1, Uri uri2)
	{
		if (uri1 == null || uri2 == null)
			return uri1 == uri2;

		uri1 = normalizePath(uri1);
		uri2 = normalizePath(uri2);
		
		String s1 = uri1.toString();
		String s2 = uri2.toString();
		s1 = Uri.decode(s1);
		s2 = Uri.decode(s2);
		return s1.equals(s2);
	}

	/**
	 * Returns the decoded user-password of the URI or {@code null} if there is no {@code ':'} within the user-info.
	 */
	@Nullable
	public static String tryGetPass(@NonNull Uri uri) {
		String userInfo = uri.getUserInfo();

		if (userInfo != null && !userInfo.equals("") && userInfo.contains(":")) {
			// The password is everything after the first colon, so "bob:p:w" gives "p:w" and
			// "bob:" gives "".
			int index = userInfo.indexOf(":");
			return userInfo.substring(index + 1);
		}

		return null;
	}

	/**
	 * Returns the text before the first colon, or the whole user-info if there is no colon;
	 * "bob:pw" gives "bob". Empty user-info gives "", and no user-info gives null.
	 */
	@Nullable
	public static String tryGetUser(@NonNull Uri uri) {
		@Nullable
		String userInfo = uri.getUserInfo();
		if (userInfo == null) return null;
		if (userInfo.equals("")) return userInfo;

		// $user[:$pass]
		int index = userInfo.indexOf(":");
		if (index == -1) {
			index = userInfo.length();
		}

		return userInfo.substring(0, index);
	}

	@Nullable
	public static Uri tryRemovePassword(Uri uri) {
		String pass = tryGetPass(uri);
		if (pass == null)
			return null;

		String name = tryGetUser(uri);

		String newAuthority = CompositeHelper
				.newBuilderWith(TextUtils.isEmpty(name) ? "" : Uri.encode(name) + "@")
				.append(Uri.encode(uri.getHost()))
				.toString();

		return uri.buildUpon()
				.encodedAuthority(newAuthority)
				.build();
	}
}
