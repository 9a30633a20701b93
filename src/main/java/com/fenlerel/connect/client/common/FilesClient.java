/*
 * Exposes the remote Files operations as ApiRequest objects. Each method asks the invoker for a
 * Files implementation through getFiles and calls the matching Files method with its arguments. It
 * then hands the returned value to wrap from ApiClientBase, which builds the BlockingApiCall that
 * the caller runs with execute or executeAsync. Reading file content goes through StreamUploader
 * instead of wrap.
 */
package com.fenlerel.connect.client.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.CopyNowAndSharedLink;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileFilter;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.connect.common.files.io.FilesIOUtil;
import com.fenlerel.connect.common.io.Param;

import java.util.Date;

import app.auth.BillingClientSetup;
import cloudfiles.ConnectApi;
import requests.ApiRequest;

public class FilesClient extends ApiClientBase implements ConnectApi {
    /**
     * Asks the invoker on every call, so no Files instance is cached in this class.
     */
    public Files getFiles() {
        return getInvoker().create(Files.class);
    }

    public FilesClient() {
        // Passes a new BillingClientSetup to ApiClientBase, so getInvoker depends on that object's
        // c field holding a ConnectApiFactory.
        super(new BillingClientSetup());
    }

    @Override
    public FilesIOUtil.CloudReadStream openReadStream(@NonNull FileId fileId, DataType type, String ifNoneMatch, StringBuilder revision) throws Throwable {
        // Returns the stream from StreamUploader.openStream, passing the revision builder through
        // unchanged.
        return new StreamUploader(this).openStream(fileId, type, null, revision);
    }

    @Override
    public ApiRequest<Details> details(FileId fields) {
        return wrap(getFiles().details(fields));
    }

    @Override
    public ApiRequest<Pager<FileResult>> search(FileId parent, FileFilter filter, ListOptions listOptions) {
        return wrap(getFiles().search(parent, filter, listOptions));
    }

    @Override
    public ApiRequest<Files.UrlAndRevision> urlAndRevision(FileId file, String rev, DataType type, @Deprecated Date expiration) {
        // The deprecated expiration argument is not forwarded; null is sent in its place.
        return wrap(getFiles().urlAndRevision(file, rev, type, null));
    }

    @Override
    public ApiRequest<Files.UrlAndRevision> urlAndRevisionAdvPretty(@Param("id") FileId id, String rev, DataType type, @Param("duration") Long durationMins) {
        // Unlike urlAndRevision, this forwards the requested duration in minutes, which may be
        // null.
        return wrap(getFiles().urlAndRevisionAdvPretty(id, rev, type, durationMins));
    }

    @Override
    public ApiRequest<Pager<FileResult>> searchAdv(SearchRequest request) {
        return wrap(getFiles().searchAdv(request));
    }

    @Override
    public ApiRequest<Pager<Revision>> listRevisions(FileId file, ListOptions options) {
        return wrap(getFiles().listRevisions(file, options));
    }

    @Override
    public ApiRequest<FileResult> fileRevisionResult(@NonNull FileId file, @Nullable String rev) {
        return wrap(getFiles().fileRevisionResult(file, rev));
    }

    @Override
    public ApiRequest<CopyNowAndSharedLink> copyNowAndShare(@Param("src") FileId source, @Param("dst") FileId destination, @Param("strategy") Files.DeduplicateStrategy strategy, @Param("share") @Nullable String shareActionId) {
        // shareActionId may be null, as its annotation allows; it is passed on without a check.
        return wrap(getFiles().copyNowAndShare(source, destination, strategy, shareActionId));
    }

    @Override
    public ApiRequest<FileResult> fileResult(FileId file) {
        return wrap(getFiles().fileResult(file));
    }
}
