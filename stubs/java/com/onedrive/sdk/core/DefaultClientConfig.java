// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves. Written
// from the app's callers (com.fenlerel.onedrive.*, com.fenlerel.office.OneDrive*). The sign-in is the
// app's own (a Microsoft access token); the client hands that token to every call.
//
// Protocol (plain REST/JSON over HTTP; the replacement server under stubs/ answers it):
//   base = system property "onedrive.server.url" (default http://localhost:8686/onedrive); API root {base}/v1.0
//   every call has the header "Authorization: bearer <access_token>"
//   GET    {root}/drive/root                        -> item
//   GET    {root}/drive/items/{id}                  -> item
//   PATCH  {root}/drive/items/{id}   body {"name":..} -> item
//   DELETE {root}/drive/items/{id}                  -> 204
//   GET    {root}/drive/items/{id}/content          -> the file's bytes
//   GET    {root}/drive/items/{id}/children         (also {root}/drive/root/children)
//                                                   -> {"value":[item,..],"@odata.nextLink":"<url of the next page>"}
//   GET    {root}/drive/items/{id}/thumbnails?select=c100x200_Crop
//                                                   -> {"value":[{"id":"0","c100x200_Crop":{"url":..,"width":n,"height":n}}]}
//   POST   {root}/drive/items/{id}:/{name}:/action.createUploadSession   (or {root}/drive/root:/{name}:/..)
//          body {}                                  -> {"uploadUrl":..,"nextExpectedRanges":["0-"]}
//   PUT    {uploadUrl}?@name.conflictBehavior=replace   header Content-Range: bytes {first}-{last}/{total},
//          body: the chunk's bytes                  -> 202 {"uploadUrl":..,"nextExpectedRanges":["n-"]} while more is
//                                                      expected; 200/201 item when the file is complete
//   Items:  {"id":..,"name":..,"size":n,"createdDateTime":"2020-01-31T12:00:00Z","lastModifiedDateTime":..,
//            "folder":{"childCount":n}}   (a file has no "folder")
//   Errors: any non-2xx status, body {"error":{"code":"nameAlreadyExists","message":..}}; the code names an
//           OneDriveErrorCodes value (case ignored), else GeneralException.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.serializer.DefaultSerializer;
import com.onedrive.sdk.serializer.ISerializer;

public class DefaultClientConfig {

    private final IAuthenticator authenticator;
    private final ISerializer serializer = new DefaultSerializer();

    protected DefaultClientConfig(IAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    public static DefaultClientConfig createWithAuthenticator(IAuthenticator authenticator) {
        return new DefaultClientConfig(authenticator);
    }

    public IAuthenticator getAuthenticator() {
        return authenticator;
    }

    public ISerializer getSerializer() {
        return serializer;
    }

    /** The API root: {@code <onedrive.server.url>/v1.0}. */
    public static String getServiceRoot() {
        String url = System.getProperty("onedrive.server.url", "http://localhost:8686/onedrive");
        return (url.endsWith("/") ? url.substring(0, url.length() - 1) : url) + "/v1.0";
    }
}
