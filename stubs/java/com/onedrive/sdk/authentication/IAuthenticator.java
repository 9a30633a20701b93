// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): the
// source of the access token that every call carries. The app signs in itself and hands the token.
package com.onedrive.sdk.authentication;

public interface IAuthenticator {
    String getAccessToken();
}
