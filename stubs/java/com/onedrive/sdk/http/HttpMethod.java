// Stand-in for the OneDrive SDK for Android (not served): the HTTP methods of its requests.
package com.onedrive.sdk.http;

public enum HttpMethod {
    GET, POST, PUT, PATCH, DELETE
}
