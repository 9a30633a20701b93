// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): the
// client of one signed-in account.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.serializer.ISerializer;

public interface IOneDriveClient {
    String getServiceRoot();

    DriveRequestBuilder getDrive();

    IAuthenticator getAuthenticator();

    ISerializer getSerializer();
}
