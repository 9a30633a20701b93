/*
 * Wraps the cloud file operations of one account: opening file and thumbnail streams, listing
 * folders, the recycle bin, shared and recent files, creating folders and entries, and uploading.
 * Most methods get a ConnectApi from the login layer, turn a Uri key plus the account name into a
 * FileId through MsCloudUris, make a blocking API call and wrap each FileResult in an
 * MSCloudListEntry. The listing methods page through results with a cursor kept in the
 * ListOptions: with no options given they loop over every page in pages of 100, otherwise they
 * fetch one page of 25 and leave the next cursor in the caller's options. ApiException is rethrown
 * from listing, while other listing failures are logged and the entries collected so far are
 * returned.
 */
package com.fenlerel.mscloud;

import com.fenlerel.android.BaseApplication;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ConditionVariable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.common.BlockingApiCall;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListBinsRequest;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.ListSharedFilesRequest;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.connect.common.files.SharedFileResult;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.io.FilesIOUtil;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.login.AccountFeatures;
import com.fenlerel.login.LoginHelper;
import com.fenlerel.office.Component;
import com.fenlerel.office.exceptions.ExceptionDialogs;
import filesource.FileEntry;
import com.fenlerel.office.jalbeVex.MsCloudFileId;
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount;
import com.fenlerel.registration2.LicenseManager;
import app.util.IoUtils;

import auth.ConditionReleaseCallback;
import app.filelist.search.MsCloudUris;
import data.offline.CloudCacheManager;
import data.offline.OfflineFileInfo;
import connectapi.ChatListenerBase;
import connectapi.ConnectApi;
import mime.MimeTypes;
import network.NetworkUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class MSCloudClient
{
	/**
	 * Its name is the second argument of every MsCloudUris.createFileId call in this class.
	 */
	public final MSCloudAccount account;

	public MSCloudClient(MSCloudAccount acc)
	{
		account = acc;
	}

	/**
	 * Takes a label for where the failure happened; the error code is read only from an
	 * ApiException.
	 */
	public static void logError(String where, Throwable e)
	{
		if (e instanceof ApiException) {
			Objects.toString(((ApiException) e).getApiErrorCode());
		}
	}

	/**
	 * Returns a stream on the offline copy when it is usable, otherwise a network stream from
	 * openReadStream; outMime is only passed on the network path, so it is left untouched when the
	 * cache is used.
	 */
	public InputStream openInputStream(final Uri uri, @Nullable String rev, @Nullable StringBuilder outMime) throws IOException
	{
		if (DebugFlags.MSCLOUD_LOGS.on)
			new StringBuilder().append("---downloading------- ").append(uri);

		ConnectApi api = LoginHelper.getCurrentAccount();
		FileId id = MsCloudUris.createFileId(MsCloudUris.getFileKey(uri), account.getName());

        OfflineFileInfo offlineFileInfo = null;
		// assertTrue returns its condition, so a null id skips the cache lookup and leads to a
		// download.
		if (Debug.assertTrue(id != null))
        {
            offlineFileInfo = CloudCacheManager.getInstance().dao.getById(id.getKey());
        }

        // An offline record that is still waiting for its download counts as not cached.
        boolean isNullOrWaiting = offlineFileInfo == null || offlineFileInfo.isWaitingForDownload;
		boolean availableInCache = !isNullOrWaiting;

        // the cached copy is used when it has the requested revision, or, with no revision given,
        // when offline or when it matches the head revision
        if(availableInCache)
        {
            if(!offlineFileInfo.offlineRevision.equals(rev))
            {
                // Example: the cached copy is at "r2" and rev is null. Online with head "r3", the
                // file is downloaded; offline, the "r2" copy is used. A requested rev of "r1"
                // always downloads.
                if(rev == null && NetworkUtils.isNetworkAvailable())
                {
                    // A blocking head-revision lookup; its failure is not caught here and leaves
                    // this method.
                    FileResult fileResult = (FileResult) ((BlockingApiCall) (Object) api.fileResult(id)).getResult();
                    if(!fileResult.getHeadRevision().equals(offlineFileInfo.offlineRevision))
                    {
                        availableInCache = false;
                    }
                }
                else if(rev != null)
                {
                    availableInCache = false;
                }
            }
        }

        if(availableInCache)
            return new FileInputStream(offlineFileInfo.offlineFilePath);

        if(DebugFlags.MSCLOUD_LOGS.on)
            new StringBuilder().append("---downloading------- fileId ").append(id);

        return openReadStream(id, api, rev, outMime);
	}

    /**
     * A null api falls back to the current account. Any failure is logged and wrapped, so callers
     * only ever see IOException.
     */
    public FilesIOUtil.CloudReadStream openReadStream(FileId id, @Nullable ConnectApi api, @Nullable String rev, @Nullable StringBuilder outMime) throws IOException
	{
		if (api == null)
			api = LoginHelper.getCurrentAccount();

		try {
			return api.openCloudStream(id, DataType.file, rev, outMime);
		} catch (Throwable e) {
			logError("while creating inputStream ", e);
			throw new IOException(e);
		}
	}

	/**
	 * Unlike openReadStream, the original Throwable is rethrown after logging. decodeStream
	 * returns null when the data is not a decodable image.
	 */
	public Bitmap getThumbnail(MSCloudListEntry entry) throws Throwable
	{
		ConnectApi api = LoginHelper.getCurrentAccount();

		FilesIOUtil.CloudReadStream inStream = null;
		try {
			// The entry's revision, or the head revision, is passed so the thumbnail matches the
			// shown revision. The stream is always closed, even when decoding fails.
			inStream = api.openCloudStream(entry.getFileId(), DataType.thumb, entry.getRevision(true), null);
			return BitmapFactory.decodeStream(inStream);
		} catch (Throwable e) {
			logError("while getting thumbnail for " + entry.getFileId(), e);
			throw e;
		} finally {
			IoUtils.closeQuietly(inStream);
		}
	}

    /**
     * Wraps each result and tags it with sharedType, which is null for recycle-bin entries. For a
     * shared result, assertTrue checks that its owner id differs from accountName.
     */
    public static void addEntries(String accountName, List<? extends FileResult> files, List<FileEntry> entries, @Nullable SharedType sharedType)
    {
        for (FileResult f : files) {
            if (f instanceof SharedFileResult)
                Debug.assertTrue(!accountName.equals(((SharedFileResult) f).getOwner().getId()));
            MSCloudListEntry e = new MSCloudListEntry(f);
            e.sharedRootType = sharedType;
            entries.add(e);
        }
    }

	/**
	 * Chooses the listing by the Uri key: "myfiles" or any folder key goes to searchFiles, and the
	 * recycle bin, shared-by-me, shared-with-me and "recentfiles" have their own paths. The
	 * recycle bin is matched against the whole Uri, not against the key.
	 */
	public FileEntry[] listFiles(Uri uri, @Nullable ListOptions lo, @Nullable SearchRequest.SortOrder sortOrder) throws Throwable
	{
		final ConnectApi api = LoginHelper.getCurrentAccount();
		if (api == null)
			return new FileEntry[0];
		// With caller options one page of 100 / 4 = 25 is asked for. With none, options of size
		// 100 are made and every page is fetched.
		int size = 100;
		boolean ignoreSizeLimits = false;
		ArrayList<FileEntry> fixedList = new ArrayList<>();
		String key = MsCloudUris.getFileKey(uri);
		// no key given: fall back to the user's own files
		if (TextUtils.isEmpty(key))
		{
			// An empty key becomes "myfiles", so the bare account Uri lists the user's own files.
			uri = uri.buildUpon().appendPath("myfiles").build();
			key = MsCloudUris.getFileKey(uri);
		}
		if (key.equals("myfiles"))
		{
			// mycloud
			return searchFiles(api, lo, key, sortOrder);
		}
		else if (MsCloudUris.getRecycledUri().equals(uri))
		{
			// The caller's options are changed in place: their size is set to 25 and, after the
			// call, they hold the next cursor.
			if (lo != null)
				lo.setSize(size / 4);
			else
			{
				ignoreSizeLimits = true;
				lo = new ListOptions(null, size);
			}

			Pager<FileResult> fileResultPager;

			ListBinsRequest listBinsRequest = new ListBinsRequest();
			listBinsRequest.setListOptions(lo);
			listBinsRequest.setSortOrder(sortOrder);
            listBinsRequest.setDirPosition(SearchRequest.DirPosition.dirsOnTop);

			String accountKey = MsCloudUris.getAccountName(uri);

			try
			{
				// With caller options this runs once and the caller uses the stored cursor for the
				// next page. Without them it repeats until the server returns a null cursor.
				do
				{
					fileResultPager = (Pager<FileResult>) ((BlockingApiCall) (Object) api.listBin(listBinsRequest)).getResult();
					addEntries(accountKey, fileResultPager.getItems(), fixedList, null);
					lo.setCursor(fileResultPager.getCursor());
				}
				while (ignoreSizeLimits && fileResultPager.getCursor() != null);
			}
			catch (ApiException e)
			{
				// API errors reach the caller unchanged. Any other failure is only logged and the
				// partial list is returned.
				throw e;
			}
			catch (Exception e)
			{
				logError("while listing bin files", e);
			}

			return fixedList.toArray(new FileEntry[fixedList.size()]);

		}
		else if (key.equals(SharedType.ByMe.path))
		{
			return listSharedFiles(uri, SharedType.ByMe, api, lo, sortOrder);
		}
		else if (key.equals(SharedType.WithMe.path))
		{
			return listSharedFiles(uri, SharedType.WithMe, api, lo, sortOrder);
		}
		else if (key.equals("recentfiles"))
		{
			// Options are expected here, but a null still falls back to fetching all pages.
			if (Debug.assertTrue(lo != null))
				lo.setSize(size / 4);
			else
			{
				ignoreSizeLimits = true;
				lo = new ListOptions(null, size);
			}

            Pager<RecentFile> recentFilePager;

			try {
				do {
					recentFilePager = (Pager<RecentFile>) ((BlockingApiCall) (Object) api.listRecents(null, lo)).getResult();
					for (RecentFile entry : recentFilePager.getItems())
					{
						MSCloudListEntry e = new MSCloudListEntry(entry);
						fixedList.add(e);
					}
					lo.setCursor(recentFilePager.getCursor());
				} while (ignoreSizeLimits && recentFilePager.getCursor() != null);
			} catch (ApiException e) {
				throw e;
			} catch (Exception e) {
				logError("while listing recent files", e);
			}

			return fixedList.toArray(new FileEntry[fixedList.size()]);
		}
		else
		{
			// file folder
			return searchFiles(api, lo, key, sortOrder);
		}
	}

	/**
	 * Despite its name, accountId is the key of the folder to list, and the search is built on it
	 * with createFileId. It is a flat search of that root, with files and folders both returned
	 * and folders first.
	 */
	public final FileEntry[] searchFiles(ConnectApi api, @Nullable ListOptions lo, String accountId, @Nullable SearchRequest.SortOrder sortOrder)
	{
		int size = 100;
		boolean ignoreSizeLimits = false;
		if (lo != null)
			lo.setSize(size / 4);
		else
		{
			ignoreSizeLimits = true;
			lo = new ListOptions(null, size);
		}

		ArrayList<FileEntry> fixedList = new ArrayList<>();

		try
		{
			FileId id = MsCloudUris.createFileId(accountId, account.getName());
			SearchRequest sr = new SearchRequest();
			sr.setRoot(id);
			Pager<FileResult> fileResultPager;
            sr.setDirPosition(SearchRequest.DirPosition.dirsOnTop);
            sr.setDirsOrFiles(SearchRequest.DirsOrFiles.both);
			sr.setOptions(lo);
			sr.setSortOrder(sortOrder);
            sr.setType(SearchRequest.Type.flat);

			do
			{
				fileResultPager = (Pager<FileResult>) ((BlockingApiCall) (Object) api.searchAdv(sr)).getResult();
				for (FileResult f : fileResultPager.getItems())
				{
					MSCloudListEntry e = new MSCloudListEntry(f);
					fixedList.add(e);
				}
				lo.setCursor(fileResultPager.getCursor());
			} while (ignoreSizeLimits && fileResultPager.getCursor() != null);
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			logError("while listing " + accountId, e);
		}

		return fixedList.toArray(new FileEntry[fixedList.size()]);
	}

	/**
	 * Lists one page of files shared by or with the user, or all pages when no options are given.
	 * sharedType chooses the API call and is stored on each entry.
	 */
	public final FileEntry[] listSharedFiles(Uri uri, SharedType sharedType, ConnectApi api, @Nullable ListOptions lo, @Nullable SearchRequest.SortOrder sortOrder)
	{
		int size = 100;
		boolean ignoreSizeLimits = false;
		if (Debug.assertTrue(lo != null))
			lo.setSize(size / 4);
		else
		{
			ignoreSizeLimits = true;
			lo = new ListOptions(null, size);
		}
		ArrayList<FileEntry> fixedList = new ArrayList<>();

		ListSharedFilesRequest req = new ListSharedFilesRequest();
		req.setListOptions(lo);
		req.setSortOrder(sortOrder);
        req.setDirPosition(SearchRequest.DirPosition.dirsOnTop);

		Pager<SharedFileResult> fileResultPager;

		String accountKey = MsCloudUris.getAccountName(uri);

		try
		{
			do
			{
				if (sharedType == SharedType.ByMe)
					fileResultPager = (Pager<SharedFileResult>) ((BlockingApiCall) (Object) api.listSharedByMe(req)).getResult();
				else if(sharedType == SharedType.WithMe)
					fileResultPager = (Pager<SharedFileResult>) ((BlockingApiCall) (Object) api.listSharedWithMe(req)).getResult();
    			else
    				throw Debug.unexpected();
				addEntries(accountKey, fileResultPager.getItems(), fixedList, sharedType);
				lo.setCursor(fileResultPager.getCursor());
			} while ((ignoreSizeLimits || fileResultPager.getItems().isEmpty())
					&& fileResultPager.getCursor() != null);
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			logError("while listing shared files", e);
		}

		return fixedList.toArray(new FileEntry[fixedList.size()]);
	}

    /**
     * An empty name returns null without a call. Every failure, ApiException included, is wrapped
     * in IOException, and the duplicate strategy is always used.
     */
    public FileEntry createFolder(Uri parentDir, String dirName) throws IOException
    {
        if (TextUtils.isEmpty(dirName))
            return null;

        ConnectApi api = BaseApplication.getLoginInstance().getConnectApi();

        MSCloudListEntry mkDir = null;

        FileId id = MsCloudUris.createFileId(MsCloudUris.getFileKey(parentDir), account.getName());
        FileResult dir;
        try
        {
            // Example: "docs" is sent as "docs/"; a name already ending in a slash is left as it
            // is.
            if (!dirName.endsWith("/"))
                dirName += "/";
            dir = (FileResult) ((BlockingApiCall) (Object) api.mkdirAdv(id, dirName, Files.DeduplicateStrategy.duplicate)).getResult();
        }
        catch (Exception e) {
            logError("while creating folder ", e);
            throw new IOException(e);
        }
        if (dir == null)
            return null;
        mkDir = new MSCloudListEntry(dir);

        return mkDir;
    }

	/**
	 * A null strategy uses plain mkdir, and the override strategy is asserted against. Unlike
	 * createFolder, an ApiException is rethrown unwrapped.
	 */
	public FileEntry createFolderWithStrategy(Uri parentDir, String dirName, Files.DeduplicateStrategy strategy) throws IOException
    {
		ConnectApi api;

		Debug.assertTrue(strategy != Files.DeduplicateStrategy.override);
		
		if (TextUtils.isEmpty(dirName))
			return null;
		api = BaseApplication.getLoginInstance().getConnectApi();
	
		MSCloudListEntry mkDir = null;
		
		FileId id = MsCloudUris.createFileId(MsCloudUris.getFileKey(parentDir), account.getName());
		FileResult dir;
		try
		{
			if (!dirName.endsWith("/"))
				dirName += "/";
			if (strategy == null)
				dir = (FileResult) ((BlockingApiCall) (Object) api.mkdir(id, dirName)).getResult();
			else
				dir = (FileResult) ((BlockingApiCall) (Object) api.mkdirAdv(id, dirName, strategy)).getResult();
		} catch (ApiException e){
			logError("while creating folder ", e);
			throw e;
		} catch (Exception e){
			logError("while creating folder ", e);
			throw new IOException(e);
		}
		if (dir == null)
			return null;
		mkDir = new MSCloudListEntry(dir);

		return mkDir;
	}

	/**
	 * Fetches the current FileResult for the Uri and returns null when there is none. This blocks
	 * the calling thread while login is still initializing and during the API call.
	 */
	public FileEntry createEntry(Uri uri) throws Exception
	{
		FileId id = MsCloudUris.createFileId(MsCloudUris.getFileKey(uri), account.getName());

		// wait until the login is initialized
		if (!BaseApplication.getLoginInstance().isInitialized())
		{
			// block() waits until this condition is opened by the callback registered with
			// runAfterInit.
			ConditionVariable initDone = new ConditionVariable();
			BaseApplication.getLoginInstance().runAfterInit(new ConditionReleaseCallback(initDone, 1));
			initDone.block();
		}
		ConnectApi api = LoginHelper.getCurrentAccount();

		FileResult fileResult;
		try
		{
			fileResult = (FileResult) ((BlockingApiCall) (Object) api.fileResult(id)).getResult();
		} catch (Exception e) {
			logError("while creating entry", e);
			throw new IOException(e);
		}
		if (fileResult == null)
			return null;

		MSCloudListEntry entry = new MSCloudListEntry(fileResult);
		// A revision named in the Uri's id is copied onto the entry, so the entry keeps that
		// revision.
		if (id instanceof MsCloudFileId)
			entry.setRevision(((MsCloudFileId) id).getRevision());
		return entry;
	}

	/**
	 * Packs the arguments into an UploadRequest. When no id is given and the normalized content
	 * type is supported by Component, a random UUID is used as the id; other types keep the empty
	 * id.
	 */
	public FileEntry uploadStream(InputStream inStream, String parentDirId, String name, long length, Uri dirUri,
        ChatListenerBase oPListener, Files.DeduplicateStrategy strategy, String id, String etag, boolean isFavored,
        String revision, StreamCreateResponse response, @Nullable Date lastModified, @Nullable Map<String, String> headers) throws Exception
	{
		ConnectApi.UploadRequest uploadEntryParams = new ConnectApi.UploadRequest();
		uploadEntryParams.entry = new UploadEntry(name, inStream, length);
		if (TextUtils.isEmpty(id)) {
			if (Component.isSupported(MimeTypes.normalize(uploadEntryParams.entry.getContentType()))) {
				id = UUID.randomUUID().toString();
			}
		}
		uploadEntryParams.parentDirId = parentDirId;
		uploadEntryParams.listener = oPListener;
		uploadEntryParams.strategy = strategy;
		uploadEntryParams.id = id;
		uploadEntryParams.etag = etag;
		uploadEntryParams.isFavored = isFavored;
		uploadEntryParams.revision = revision;
		uploadEntryParams.response = response;
        uploadEntryParams.lastModified = lastModified;
        uploadEntryParams.headers = headers;

		return uploadEntry(uploadEntryParams, dirUri);
	}

	/**
	 * A non-null dirUri replaces any parentId already set in params. After a successful upload the
	 * head revision is recorded as the cache revision for the entry's cache key.
	 */
	public FileEntry uploadEntry(ConnectApi.UploadRequest params, Uri dirUri) throws Exception
	{
		ConnectApi api = BaseApplication.getLoginInstance().getConnectApi();

		if(dirUri != null)
			params.parentId = MsCloudUris.createFileId(MsCloudUris.getFileKey(dirUri), account.getName());

        // backups are stored in a folder of this device
        if(params.parentId != null && "BA__CK__UPS".equals(params.parentId.getKey()))
        {
            String userId = BaseApplication.getLoginInstance().getUserId();
            // Throws when the login instance is null, and fails the cast when it is not an
            // AccountFeatures.
            Objects.requireNonNull((AccountFeatures) BaseApplication.get().getLoginInstance());
            String deviceId = LicenseManager.getInstance().getForcedDeviceId();
            params.parentId = new FileId(userId, deviceId);
        }

		FileResult fileResult = null;
		MSCloudListEntry fileEntry = null;
		System.currentTimeMillis();
		try
		{ 
			fileResult = api.upload(params);
			fileEntry = new MSCloudListEntry(fileResult);
			UriOps.msCloudOps.setCacheRevision(fileEntry.getCacheKey(), fileResult.getHeadRevision());
		}
		catch (Exception e)
		{
			// Exceptions are logged, passed to the exception dialogs and rethrown as IOException.
			logError("while uploading", e);
			ExceptionDialogs.processException(e);
			throw new IOException(e);
		}
		catch (Throwable throwable)
		{
			// Other Throwables are only reported and printed, so the method can return null after
			// them.
			Debug.report(throwable);
			throwable.printStackTrace();
		}

		if (DebugFlags.MSCLOUD_LOGS.on)
			System.currentTimeMillis();

		return fileEntry;
	}

}
