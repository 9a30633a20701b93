// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): the
// body of a create-upload-session request (empty: the conflict behaviour goes with each chunk).
package com.onedrive.sdk.extensions;

public class ChunkedUploadSessionDescriptor {
}
