// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): the
// client, built from a config that holds the authenticator.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.serializer.ISerializer;

public class OneDriveClient implements IOneDriveClient {

    private final DefaultClientConfig config;

    protected OneDriveClient(DefaultClientConfig config) {
        this.config = config;
    }

    @Override
    public String getServiceRoot() {
        return DefaultClientConfig.getServiceRoot();
    }

    @Override
    public DriveRequestBuilder getDrive() {
        return new DriveRequestBuilder(getServiceRoot() + "/drive", this, null);
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return config.getAuthenticator();
    }

    @Override
    public ISerializer getSerializer() {
        return config.getSerializer();
    }

    public static class Builder {

        private DefaultClientConfig config;

        public Builder fromConfig(DefaultClientConfig config) {
            this.config = config;
            return this;
        }

        /** The client; the sign-in has been made already (the authenticator holds its token). */
        public IOneDriveClient buildClient() {
            if (config == null) {
                throw new IllegalStateException("fromConfig was not called");
            }
            return new OneDriveClient(config);
        }
    }
}
